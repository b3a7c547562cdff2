package com.lantarel.series.models;

import java.io.Serializable;

/**
 * An entry of the configuration's apps list. The app reads none of its fields, so none are mapped.
 */
public class PersonalStore implements Serializable {
}
