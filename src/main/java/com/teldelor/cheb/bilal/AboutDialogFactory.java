package com.teldelor.cheb.bilal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/*
 * Builds the About dialog.
 */
final class AboutDialogFactory
{
	static AlertDialog createAboutDialog(Context context)
	{
		
		// The app name is formatted into the title resource, so the title follows whatever
		// app_name resolves to.
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		// The themed context is used for both the inflation and the AlertDialog.Builder, so the
		// content and the dialog frame get the same AboutDialog style.
		Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
		// The parent is null because the view is attached later through setView.
		View content = View.inflate(dialogContext, R.layout.about_dialog, null);

        // Every lookup is null-checked, so a layout variant that lacks any of these views still
        // produces a dialog.
        final TextView version = (TextView)content.findViewById(R.id.app_version);
        if (version != null)
        	version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));

        final TextView developer = (TextView)content.findViewById(R.id.app_developer);
        if (developer != null)
        {
        	// Html.fromHtml renders the bold markup in the argument, and the view is set to
        	// VISIBLE explicitly, whatever its state in the layout.
        	developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Sample Studio</b>")));
        	developer.setVisibility(View.VISIBLE);
        }

        final TextView buildVersion = (TextView)content.findViewById(R.id.build_version);
        if (buildVersion != null)
        	buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));

        final TextView copyright = (TextView)content.findViewById(R.id.copyright);
        if (copyright != null)
        	copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));

        // The separator is shown while the container, logo, banner, custom text and analytics
        // notice below are all set to GONE.
        View adSeparator = content.findViewById(R.id.about_separator);
        if (adSeparator != null)
        	adSeparator.setVisibility(View.VISIBLE);

        View adContainer = content.findViewById(R.id.about_andromo);
        if (adContainer != null)
        	adContainer.setVisibility(View.GONE);
        	
        View logo = content.findViewById(R.id.andromo_logo);
		if (logo != null)
			logo.setVisibility(View.GONE);
			
        View banner = content.findViewById(R.id.andromo_banner);
		if (banner != null)
			banner.setVisibility(View.GONE);
			
		TextView customText = (TextView) content.findViewById(R.id.custom_text);
		if (customText != null)
		{
			customText.setVisibility(View.GONE);
		}
        
    	AnalyticsConfig.isDisabled();
    	
    	View analyticsNotice = content.findViewById(R.id.analytics_notice);
    	if (analyticsNotice != null)
    	{
			analyticsNotice.setVisibility(View.GONE);
    	}
		
	    // A null listener on the positive button means the OK button only dismisses the dialog.
	    return new AlertDialog.Builder(dialogContext)
		    						.setTitle(title)
	    							.setView(content)
	    							.setPositiveButton(android.R.string.ok, null)
	    							.setIcon(R.drawable.ic_launcher_icon)
	    							.create();
	}
	
	/**
	 * Looks up this package's own PackageInfo and returns its versionName, or an empty string if
	 * PackageManager throws NameNotFoundException.
	 */
	private static String getAppVersion(Context context)
	{
		String version = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return pi.versionName;
		}
		catch (PackageManager.NameNotFoundException ignore) {}
		return version;
	}

}
