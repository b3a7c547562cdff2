/*
 * Fills a list of saved UserModel entries; each row shows the name and the expiry date from the
 * UserInfoModel with the same url. The row whose index equals the last playlist position kept in
 * shared preferences shows the connected label. That stored position is read again on every
 * getView, so a change to it appears once the list next redraws.
 */
package com.lantarel.series.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantarel.series.R;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.UserInfoModel;
import com.lantarel.series.models.UserModel;

import java.util.List;

public class PortalAdapter extends BaseAdapter {

    List<UserModel> userModels;
    private LayoutInflater inflater;
    TextView txt_name, txt_url, txt_connected;
    List<UserInfoModel> userInfoModels;
    SharedPreferenceHelper sharedPreferenceHelper;
    int last_position;
    Context context;

    public PortalAdapter(Context context, List<UserModel> userModels, List<UserInfoModel> userInfoModels) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.userModels = userModels;
        this.userInfoModels = userInfoModels;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null user list counts as empty instead of throwing.
        return userModels == null ? 0 : userModels.size();
    }

    @Override
    public Object getItem(int position) {
        return userModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView==null){
            convertView=inflater.inflate(R.layout.portal_item,parent,false);
        }

        txt_name=convertView.findViewById(R.id.txt_name);
        txt_url=convertView.findViewById(R.id.txt_url);
        txt_connected=convertView.findViewById(R.id.txt_connected);
        UserModel userModel=userModels.get(position);
        txt_name.setText(userModel.getName());
        txt_url.setText(getExpiredDate(userModel));

        // Read per row, so the connected label follows the preference value current at bind time.
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
        last_position = sharedPreferenceHelper.getSharedPreferenceLastPlaylistPosition();

        if (position==last_position){
            txt_connected.setVisibility(View.VISIBLE);
        }else {
            txt_connected.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Linear scan over userInfoModels in which the first url match, ignoring case, wins and later
     * duplicates are ignored; with no match the row shows an empty string.
     */
    private String getExpiredDate(UserModel userModel) {
        String expired_date="";
        for (int i = 0; i < userInfoModels.size(); i++) {
            if (userModel.getUrl().equalsIgnoreCase(userInfoModels.get(i).getUrl())){
                expired_date=userInfoModels.get(i).getExpired_date();
                break;
            }
        }
        return  expired_date;
    }

}
