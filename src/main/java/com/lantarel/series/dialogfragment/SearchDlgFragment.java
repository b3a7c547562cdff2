package com.lantarel.series.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.lantarel.series.R;
import com.lantarel.series.adapter.SearchListAdapter;
import com.lantarel.series.models.CategoryModel;

/**
 * Full-screen search in one category: the typed key lists the category's series whose name holds
 * it; choosing a row reports (position in that result, key). Like LockDlgFragment, newInstance
 * sets fields, not arguments.
 */
public class SearchDlgFragment extends DialogFragment {

    CategoryModel categoryModel;
    int lay_pos;
    String key = "";
    EditText edit_search;
    ListView search_list;
    SearchListAdapter adapter;
    SearchItemClickListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * lay_pos goes on to SearchListAdapter as its layout position.
     */
    public static SearchDlgFragment newInstance(CategoryModel categoryModel, int lay_pos) {
        SearchDlgFragment f = new SearchDlgFragment();
        f.categoryModel = categoryModel;
        f.lay_pos = lay_pos;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_dlg, container, false);
        edit_search = root.findViewById(R.id.edit_search);
        search_list = root.findViewById(R.id.search_list);

        adapter = new SearchListAdapter(getContext(), categoryModel, key, lay_pos);
        search_list.setAdapter(adapter);

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                key = s.toString();
                adapter.setKey(key);
            }
        });

        // The adapter draws its bars on the selected row, so D-pad selection moves them.
        search_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener must be set before a row is chosen.
        search_list.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(position, key));
        return root;
    }

    public void setSearchItemClickListener(SearchItemClickListener listener) {
        this.listener = listener;
    }

    public interface SearchItemClickListener {
        void onItemClick(int position, String key);
    }
}
