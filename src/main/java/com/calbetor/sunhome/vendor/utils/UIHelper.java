/*
 * Static helpers that start activities and show a confirm dialog in the vendor app. The two vendor
 * screens are started by class name through startUIByAnimation, which adds a slide transition, so
 * their callers must pass an Activity. The phone call and the dialog need only a Context. The
 * dialog reports only a confirm press, through dialogCallback.
 */
package com.calbetor.sunhome.vendor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.R;

public class UIHelper {
	

	public static void showVendorList(Activity context, String id, String name) {
		Intent intent = new Intent();
		// The class name is resolved inside the calling context's package, so the target activity
		// must be declared in this app's manifest under exactly that name.
		intent.setClassName(context, "com.calbetor.sunhome.HealthDirectorSetActivity");
		intent.putExtra("vendor_id", id);
		intent.putExtra("title", name);
		// Every launch carries the same fixed specialInfo text, whichever vendor is chosen.
		intent.putExtra("specialInfo", "五一折扣 88元");
		startUIByAnimation(context, intent);
	}
	
	public static void showCallPhone(Context ctx, String phoneNumber){
		// A null context or a null or empty number makes this do nothing rather than throw.
		if(ctx != null && phoneNumber != null && !phoneNumber.isEmpty()){
			// ACTION_CALL dials at once without showing the dialer and needs the CALL_PHONE
			// permission; without it startActivity throws SecurityException.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNumber));
			ctx.startActivity(intent);
		}
	}
	
	public static void showVendorYelps(Activity context, String id) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.calbetor.sunhome.VendorYelpsActivity");
		intent.putExtra("supId", id);
		startUIByAnimation(context, intent);
	}
	
	public static interface dialogCallback{
		public void callback();
	}
	
	
	//提示框的弹出
		public static void showConformDialog(Context context, final String title,
								final dialogCallback callback){
			// Delegates with an empty body text, so only the title carries content.
			showConformDialog(context, title,"",callback);
		}
		//提示框的弹出
		public static void showConformDialog(Context context, final String title,final String text,
				final dialogCallback callback) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialog_view = inflater.inflate(R.layout.xx_confirm_dialog, null);
				TextView textText = (TextView)dialog_view.findViewById(R.id.dialog_title);
				textText.setText(title);
				TextView textTxt = (TextView)dialog_view.findViewById(R.id.dialog_txt);
				textTxt.setText(text);
				
				builder.setView(dialog_view);
				builder.setPositiveButton(context.getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
				
						// The callback runs before the dismiss and is called unguarded, so it must
						// be non-null.
						callback.callback();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(context.getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Cancel only closes the dialog; the caller is never told.
						dialogInterface.dismiss();
					}
				});
				builder.show();
			}
	
	private static void startUIByAnimation(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// Must come right after startActivity so that the slide animation applies to this
		// transition.
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
