/*
 * Adapter for a row of day titles, where each map supplies "monthDay" and "weekDay" strings. The
 * single position held in clickTemp is drawn with the selected colours and a visible underline.
 * Every other row gets the default colours and a hidden underline. Rows are recycled through a
 * holder kept in the view's tag. setSeclection only stores the index, so callers must call
 * notifyDataSetChanged afterwards to redraw.
 */
package com.calbetor.sunhome.vendor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.R;

import java.util.List;
import java.util.Map;

public class DayTitleAdapter extends BaseAdapter { 
    private LayoutInflater listContainer;           //视图容器    
    private Context context;
    /**
     * Saved as the row view's tag so a recycled row skips the findViewById lookups.
     */
    public final class ListItemView{                //自定义控件集合        
      public LinearLayout llDayTitle;
    	public TextView monthDay;    
      public TextView weekDay;
      public TextView underline;
    }   
        
    private List<Map<String, Object>> listItems;    //ListItem数据 

    /**
     * Holds the selected position, with -1 meaning none. The constructor sets it to 0, so the
     * first item starts out selected.
     */
    private int clickTemp = -1;  
         
    public DayTitleAdapter(Context context,List<Map<String, Object>> listItems) { 
    	  this.context = context;                
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文        
        this.listItems = listItems;
        setSeclection(0); 
        notifyDataSetChanged();		
    }     
    
    @Override    
    public int getCount() {
    	// A null list is treated as empty.
    	return (listItems == null) ? 0 : listItems.size();
    }     
    
    @Override    
    public Object getItem(int position) {                 
                // Always returns null; getView reads listItems directly instead of going through
                // this method.
                return null;     
    }     
    
    @Override    
    public long getItemId(int position) {                 
                return 0;     
    } 
    
    /**
     *     选择
     * @param position
     */
    public void setSeclection(int position) {
    	// Only stores the index and does not redraw.
    	clickTemp = position;
    }
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
        ListItemView  listItemView = null;
        Log.e("method", "getView");
        if (convertView == null) {
            listItemView = new ListItemView();
            //获取控件对象
            convertView = listContainer.inflate(R.layout.item_day_title, null);
            listItemView.llDayTitle = (LinearLayout)convertView.findViewById(R.id.llDayTitle);
            listItemView.monthDay = (TextView)convertView.findViewById(R.id.monthDay);
            listItemView.weekDay = (TextView)convertView.findViewById(R.id.weekDay);
            listItemView.underline = (TextView)convertView.findViewById(R.id.underline);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        }
        else {
        		listItemView = (ListItemView)convertView.getTag();
        }
        
        //设置文字
        listItemView.monthDay.setText((String) listItems.get(position).get("monthDay"));
        // Both values are cast to String, so any other non-null type under these keys throws
        // ClassCastException.
        listItemView.weekDay.setText((String) listItems.get(position).get("weekDay"));
        
        // Both branches set every styled property, because a recycled view still carries the
        // colours and underline of the row it last showed.
        if (clickTemp == position) {
        		listItemView.monthDay.setTextColor(context.getResources().getColor(R.color.monthday_selected));
        		listItemView.weekDay.setTextColor(context.getResources().getColor(R.color.weekday_selected));
        		listItemView.underline.setVisibility(View.VISIBLE);
        }
        else {
        		listItemView.monthDay.setTextColor(context.getResources().getColor(R.color.monthday_default));
        		listItemView.weekDay.setTextColor(context.getResources().getColor(R.color.weekday_default));
        		listItemView.underline.setVisibility(View.INVISIBLE);
        }
        
        return convertView;
    }
    
}
