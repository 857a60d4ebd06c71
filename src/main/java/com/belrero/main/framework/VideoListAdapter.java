/*
 * Binds a list of ContentItem objects to list rows. Each row shows a label or a downloading
 * message, an optional icon, a download-or-delete button, a text button that opens HtmlDisplayer
 * with the item's HTML file, and a progress bar. The download button's listener calls back into
 * onDownloadButtonClick, which deletes the stored video or lets the item start a download with the
 * handler and this adapter. Lite mode, read from AppState, decides which rows are greyed out and
 * which controls take clicks.
 */
package com.belrero.main.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrero.main.R;
import com.belrero.main.activities.HtmlDisplayer;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {

    Activity activity;
    Handler mHandler;
    ArrayList<ContentItem> datarow = new ArrayList<ContentItem>();
    String AppName = AppState.AppModule.ID;

    public VideoListAdapter(Activity activity, ArrayList<ContentItem> array, Handler handler) {
        this.activity = activity;
        // Keeps the caller's list by reference, so later edits to it appear in the rows once the
        // list is redrawn.
        datarow = array;
        mHandler = handler;
     }
    
    /**
     * Swaps in a new list without notifying the view; rows change only after notifyDataSetChanged
     * or another redraw.
     */
    public void updateData(ArrayList<ContentItem> array){
    	datarow = array;
    }

    @Override
    public int getCount() {
        return datarow.size();
    }

    @Override
    public Object getItem(int index) {
        return datarow.get(index);
    }

    @Override
    public long getItemId(int location) {
        return datarow.get(location).hashCode();
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        
        // Rows are inflated only when no recycled view is offered; a recycled view still carries
        // the previous item's state, so the fields below are set again for this position.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row, null);
        }
        Button dl = (Button)view.findViewById(R.id.download_button);
        // Listeners are rebuilt on each bind because a recycled row may now show a different item;
        // the click listener captures this position's item.
        downloadOnClickListener dl_listen = new downloadOnClickListener(datarow.get(position),this);
        listButtonOnTouchListener touch = new listButtonOnTouchListener(dl);
        dl.setOnClickListener(dl_listen);
        dl.setOnTouchListener(touch);
        // A stored video shows a delete icon and a missing one shows a download icon, matching the
        // choice onDownloadButtonClick makes on the same check.
        if(datarow.get(position).IsDownloaded(activity))
        {
			dl.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_delete_white_36dp));
        }else{
        	dl.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_get_app_white_36dp));
        }
        // The dark gray multiply tint is the resting look that listButtonOnTouchListener restores
        // after a press.
        dl.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
		Button txt = (Button)view.findViewById(R.id.text_button);
		 final String textFileName = datarow.get(position).getHtmlFilename();
		 txt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, HtmlDisplayer.class);
					i.putExtra("filepath", textFileName);
					activity.startActivity(i);
				}
			});
		 
	    listButtonOnTouchListener texttouch = new listButtonOnTouchListener(txt);
		txt.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        txt.setOnTouchListener(texttouch);
       
        TextView tv = (TextView) view.findViewById(R.id.tvName); 
        if(datarow.get(position).getDownloading()){
        	tv.setText(R.string.DOWNLOADING);
        }else{
        tv.setText(datarow.get(position).getLabel());
        }
    	// Main-menu rows skip the icon, button-visibility and progress-bar setup below.
    	ContentItem.TypeEnum content_type = datarow.get(position).getType();
        if (content_type != ContentItem.TypeEnum.MAIN_MENU) {
        	try{
	        	ImageView ivIcon = (ImageView) view.findViewById(R.id.imgIcon);
	        	
	            	Drawable icon = datarow.get(position).getIcon();
	            	// Menu rows keep their space but hide both buttons; other rows show the text
	            	// button, and the download button is taken out of the layout while a download
	            	// runs.
	            	if (content_type == ContentItem.TypeEnum.MENU)
	            	{
	            		dl.setVisibility(View.INVISIBLE);
	    	        	txt.setVisibility(View.INVISIBLE);
	            	}
	            	else
	            	{
	            		txt.setVisibility(View.VISIBLE);
	            		if(datarow.get(position).getDownloading()){
	            			dl.setVisibility(View.GONE);
	            		}
	            		else
	            		{
	            		dl.setVisibility(View.VISIBLE);
	            		}
	            	}
	            	// The Drawable only decides whether an icon is shown; the image set is decoded
	            	// again from the stored resource ID, and the label margin shrinks to 10 to sit
	            	// beside it.
	            	if(icon != null)
	            	{
	            		Resources res = activity.getResources();
	            		Bitmap src = BitmapFactory.decodeResource(res, datarow.get(position).getIconResourceId());
	            		ivIcon.setVisibility(View.VISIBLE);
	            		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		            	mlp.setMargins(10, 0, 0, 0);
	            		ivIcon.setImageBitmap(src);
	            	}
	        	else{
	        		 
	        		ivIcon.setImageBitmap(null);
	        		ivIcon.setVisibility(View.GONE);
	        		// Without an icon the label is indented 65 in its place, unless the item asks
	        		// to skip this margin change.
	        		if(!datarow.get(position).getSkipMarginResize()){
	        			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
	        			mlp.setMargins(65, 0, 0, 0);
	    			}
	        	}
	            ContentItem contentItem = datarow.get(position);
	            ProgressBar pb = (ProgressBar)view.findViewById(R.id.downloadProgressBar);
	            // Gives the item this row's progress bar so it can reach the bar while its
	            // download runs; the bar shows the stored progress only while downloading.
	            contentItem.progressBar = pb;
	            if(contentItem.getDownloading())
	            {
	            	pb.setVisibility(View.VISIBLE);
	            	pb.setProgress(contentItem.getDownloadProgress());
	            }else{
	            	pb.setVisibility(View.INVISIBLE);
	            }
        	}catch(Exception e){
        	 e.printStackTrace();
        	}
        }
    	//if app is in Lite mode (not premium, pre-purchased or licensed), disable content
        //that is marked as disabled in Lite mode
        if (!(AppState.AppModule.IsPremuim == true || AppState.AppModule.IsPrePurchased == true || AppState.AppModule.IsLicensed == true))
        {
        	//We are in Lite mode.  Disable certain content...
        	if (datarow.get(position).getDisabledInliteMode() == true)
        	{
        		view.setBackgroundColor(Color.LTGRAY);
        		
        		//Be sure the click is enabled
        		view.setClickable(true);
        		view.setEnabled(true);
        		
        		//No other controls can be clicked
                txt.setEnabled(false);
        		txt.setClickable(false);
	    		dl.setClickable(false);
	    		dl.setEnabled(false);
        	}
        	else
        	{
	        	//Restore default colors
        		view.setBackgroundColor(Color.WHITE);
	        	
        		//Disable the default click functionality to allow clicks through
        		view.setClickable(false);
        		view.setEnabled(false);
        		
        		//Individual controls in row can be clicked
                txt.setEnabled(true);
        		txt.setClickable(true);
	    		dl.setClickable(true);
	    		dl.setEnabled(true);	    		
        	}
        }
        
        return view;
    }
    
    
    private Bitmap addBorder(Bitmap bitmap, int color )
    {
    	int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int radius = Math.min(h/2, w/2);
        Bitmap output = Bitmap.createBitmap(w + 8, h + 8, Bitmap.Config.ARGB_8888);

        Paint p = new Paint();
        p.setAntiAlias(true);

        Canvas c = new Canvas(output);
        c.drawARGB(255,255,255,255);



        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        p.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
        
        c.drawCircle(w/2+4, h/2+4, radius, p);
        
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        c.drawCircle(w/2+4, h/2+4, radius-3, p);
      
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        p.setShadowLayer(5.0f, 0.0f, 0.0f, Color.BLACK);
        c.drawBitmap(bitmap, 4, 4, p);

        return output;
    }
    
    public void onDownloadButtonClick(ContentItem item){
    	
    	// Toggles on the stored state: a stored video is deleted, otherwise a download is started.
    	if(item.IsDownloaded(activity)){
    		deleteVideo(item);
    	}else{
    		downloadVideo(item);
    	}
    }
    
    
    private void downloadVideo(ContentItem item){
    	
    	// The item runs the download itself; it receives the handler and this adapter.
    	item.DownLoadItemVideo(activity, mHandler, this);
    	
    }
    private void deleteVideo(ContentItem item){
    	
    	if(item.IsDownloaded(activity)){
			// The path is the app's external Movies directory plus the item's video filename, the
			// same place DownLoadHelper.downloadVideo saves to.
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + item.getVideoFilename());
			file.delete();
			String text = activity.getResources().getString(R.string.DELETED);
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(activity, text, duration);
			toast.show();
		}
    }

}
