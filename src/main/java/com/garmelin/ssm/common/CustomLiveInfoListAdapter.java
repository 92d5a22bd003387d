/*
 * Shows ContentListInfo items as rows with one image and three texts. getCount and getItem read
 * the adapter's own mList reference rather than the superclass's list, and setList can swap that
 * reference. setList does not redraw anything, so the caller has to call notifyDataSetChanged for
 * a new list to appear. Each list element must be a ContentListInfo, or getView's cast throws.
 */
package com.garmelin.ssm.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelin.ssm.R;

import java.util.ArrayList;

public class CustomLiveInfoListAdapter extends ArrayAdapter<Object> {

    private final String TAG = "CustomAdapter";

    private Context mContext;
    private View.OnClickListener mOnClickListener;

    private int layoutResource = 0;

    private LayoutInflater mInflater;

    private ArrayList<Object> mList;

    private boolean isVisibleCheckBox = false;
    private int selectedPosition =0;

    public CustomLiveInfoListAdapter(Context context, int layoutResource, ArrayList<Object> objects) {
        // The superclass gets a fixed row layout, but getView inflates layoutResource, so the rows
        // drawn here come only from the constructor argument.
        super(context, R.layout.customliveinfolist_row, objects);
        mContext = context;
        this.layoutResource = layoutResource;
        mList = objects;
    }

    public void setSelectPosition(int selectedPosition)
    {
    	this.selectedPosition = selectedPosition;
    }
    /**
     * Replaces only the reference. The superclass keeps the list it was built with, while getCount
     * and getItem switch to this one.
     */
    public void setList(ArrayList<Object> objects)
    {
    	mList = objects;
    }
    
    @Override
    public int getCount(){
       return mList.size();
    }
    
    @Override
    public Object getItem(int position){
       return mList.get(position);
    }
    
    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position){
       return 0;
    }
   
   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ContentListInfo contentList = (ContentListInfo)mList.get(position);

        // 화면에 보여지는 뷰와 객체의 모양을 변화시켜주기 위함
        final ViewHolder holder;

        /*
         * ArrayList<Object> 실제 데이터 객체
         *     => contentList,position
         */
        if (v == null) {
            holder = new ViewHolder();
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(layoutResource, null);

            holder.ivrow_item1 = (ImageView) v.findViewById(R.id.img1);
            holder.tvrow_item1 = (TextView) v.findViewById(R.id.text1);
            holder.tvrow_item2 = (TextView) v.findViewById(R.id.text2);
            holder.tvrow_item3 = (TextView) v.findViewById(R.id.text3);

            v.setTag(holder);
        }
        else {
            holder = (ViewHolder)v.getTag();
        }
        
        if (contentList != null) {
            // The image needs both a nonzero resource id and a true flag to be seen. For example,
            // image id 5 with flag false loads the resource but leaves it INVISIBLE, which keeps
            // its space in the row.
            if (contentList.getImage1() != 0)
            {
            	holder.ivrow_item1.setImageResource(contentList.getImage1());
            	if( contentList.isFlag())
            	{
            		holder.ivrow_item1.setVisibility(View.VISIBLE);
            	}else{
            		holder.ivrow_item1.setVisibility(View.INVISIBLE);
            	}
            }
            else
                holder.ivrow_item1.setVisibility(View.INVISIBLE);   //the other imageView

            holder.tvrow_item1.setText(contentList.getItem1());
            holder.tvrow_item2.setText(contentList.getItem2());
            holder.tvrow_item3.setText(contentList.getItem3());
        }
        return v;
    }

    /**
     * Caches the image and three text views of one inflated row, and is attached to that row as
     * its tag.
     */
    private static class ViewHolder {
        public ImageView ivrow_item1;
        public TextView tvrow_item1;
        public TextView tvrow_item2;
        public TextView tvrow_item3;
    }
    
}
