/*
 * Adapter for time-slot rows built from maps with the keys "hour", "count", "remain" and "price".
 * getView formats each value for display: counts are padded to two digits and the price is shown
 * with two decimals. A missing key leaves its field blank. Whether "count" is present decides the
 * background colour of the count, remain and price cells. setList swaps in a new list and
 * refreshes, ignoring null.
 */
package com.calbetor.sunhome.vendor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.R;

import java.util.List;
import java.util.Map;

/**
 * The rows include a hour, line, count, remain and price view, but only four of them receive text;
 * line is looked up and never set.
 */
public class GameInfoAdapter extends BaseAdapter { 
    private LayoutInflater listContainer;           //视图容器    
    private Context context;
    public final class ListItemView{                //自定义控件集合        
           	public TextView hour;    
            public TextView line; 
            public TextView count; 
            public TextView remain; 
            public TextView price;  
    }   
        
    private List<Map<String, Object>> listItems;    //ListItem数据  
         
    public GameInfoAdapter(Context context,List<Map<String, Object>> listItems) { 
    	this.context = context;                
        this.listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文          
        this.listItems = listItems;
        		
        notifyDataSetChanged();
    }     
    
    public void setList(List<Map<String, Object>> listItems){
    	// getCount has no null check. setList therefore skips null, and the constructor must be
    	// given a non-null list.
    	if(listItems!=null){
    	this.listItems = listItems;	
    	notifyDataSetChanged();
    	}
    }
        
    @Override    
    public int getCount() {
    	    return listItems.size();     
    }     
    
    @Override    
    public Object getItem(int position) {                 
    	    return listItems.get(position);     
    }     
    
    @Override    
    public long getItemId(int position) {                 
    	    return 0;     
    } 
        
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
            ListItemView  listItemView = null;
            
            // Inflates and caches the views only for a new row; a recycled row reuses the holder
            // from its tag.
            if (convertView == null) {
                listItemView = new ListItemView();
                //获取控件对象
                convertView = listContainer.inflate(R.layout.item_game_info, null);
                listItemView.hour = (TextView)convertView.findViewById(R.id.hour);
                listItemView.line = (TextView)convertView.findViewById(R.id.line);
                listItemView.count = (TextView)convertView.findViewById(R.id.count);
                listItemView.remain = (TextView)convertView.findViewById(R.id.remain);
                listItemView.price = (TextView)convertView.findViewById(R.id.price);
                //设置控件集到convertView
                convertView.setTag(listItemView);
            }
            else {
                    listItemView = (ListItemView)convertView.getTag();
            }
            
    		//设置文字
    		String strHour = " " + listItems.get(position).get("hour") + " ";
    		
    		// A missing key gives null text, which also clears text left on a recycled view. %02d
    		// needs an integer type: 5 becomes "共05场" and 12 stays "共12场".
    		Object countValue = listItems.get(position).get("count");
            String strCount = (countValue == null ? null : String.format("共%02d场", countValue));
            Object remainValue = listItems.get(position).get("remain");
            String strRemain = (remainValue == null ? null : String.format("剩余%02d场", remainValue));
            Object priceValue = listItems.get(position).get("price");
            // %.2f needs a floating or BigDecimal value; an Integer throws
            // IllegalFormatConversionException. For example, 8.5 gives "￥8.50".
            String strPrice = (priceValue == null ? null : String.format("￥%.2f", priceValue));
  
            listItemView.hour.setText(strHour);
    		listItemView.count.setText(strCount);			
    		listItemView.remain.setText(strRemain);
    		listItemView.price.setText(strPrice);
    				
    		 
    		
    		// Only "count" decides the colour, so a row that has a remain or price value but no
    		// count still gets the null background.
    		Object objCount = listItems.get(position).get("count");
    		if (objCount == null) {
    			//视图复用时需重设背景色，否则会保留之前的背景色
    			int infoBgColorNull = context.getResources().getColor(R.color.info_background_null);
    			listItemView.count.setBackgroundColor(infoBgColorNull);
    			listItemView.remain.setBackgroundColor(infoBgColorNull);
    			listItemView.price.setBackgroundColor(infoBgColorNull);
    		}
    		else {
    			int infoBgColor = context.getResources().getColor(R.color.info_background);
    			listItemView.count.setBackgroundColor(infoBgColor);
    			listItemView.remain.setBackgroundColor(infoBgColor);
    			listItemView.price.setBackgroundColor(infoBgColor);
    		}
            
            return convertView;
    }


}
