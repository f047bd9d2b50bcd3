/*
 * Shows a two-button dialog whose layout and view ids are found by resource name in the
 * constructor, so no generated id constants are needed. Callers set the title, content and click
 * listeners before the dialog is first shown. onCreate then inflates the layout, labels both
 * buttons and copies the stored values into the views. The download button's label depends on the
 * installable flag passed to the constructor. The setters only store fields, so values set after
 * onCreate has run never reach the views.
 */
package cn.solratra.show.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solratra.base.util.StringUtil;

public final class AppDownloadDialog extends Dialog {
    private CharSequence content;
    private String title;
    private Button otherButton;//第一个Button放下载其他软件按钮
    private Button downloadButton;//第二个Button放继续下载或继续安装按钮
    private TextView titleView;
    private TextView title2View;
    private TextView contentView;

    private View.OnClickListener otherClickListener;
    private View.OnClickListener downloadClickListener;

    /**
     * All ids start at 0 and are replaced in the constructor. getIdentifier returns 0 when no
     * resource has the given name, so the named layout and ids must exist in the app's package.
     */
    private int layoutId = 0;
    private int titleId = 0;
    private int title2Id = 0;
    private int contentId = 0;
    private int otherButtonId = 0;
    private int downloadButtonId = 0;

    private Context context;
    /**
     * Fixed at construction; its only use is choosing the download button's label in onCreate.
     */
    private boolean installable;

    public AppDownloadDialog(Context context, int theme,boolean canInstall) {
        super(context, theme);
        this.context = context;
        this.installable = canInstall;
        // Every lookup uses the application context's package name, so the names are resolved
        // against the app's own resources and not against the passed context.
        downloadButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_right", "id", this.context.getApplicationContext().getPackageName());
        otherButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_left", "id", this.context.getApplicationContext().getPackageName());
        contentId = this.context.getApplicationContext().getResources().getIdentifier("dialog_content", "id", this.context.getApplicationContext().getPackageName());
        titleId = this.context.getApplicationContext().getResources().getIdentifier("dialog_title", "id", this.context.getApplicationContext().getPackageName());
        title2Id = this.context.getApplicationContext().getResources().getIdentifier("dialog_title2", "id", this.context.getApplicationContext().getPackageName());
        layoutId = this.context.getApplicationContext().getResources().getIdentifier("show_wap3_walllib_dialog_connot_get_score", "layout", this.context.getApplicationContext().getPackageName());
    }

    public void setOtherClickListener(View.OnClickListener listener) {
        this.otherClickListener = listener;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setDownloadClickListener(View.OnClickListener listener) {
        this.downloadClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because the findViewById calls below search it.
        setContentView(layoutId);

        downloadButton = (Button) findViewById(downloadButtonId);   
        // A true flag gives the continue-install label and false gives the continue-download
        // label, matching the field comment on downloadButton.
        if (installable) {
        	downloadButton.setText("继续安装");
		}else {
			downloadButton.setText("继续下载");
		}
        // Listeners are optional; when one was never set, this class attaches no click handler to
        // the button.
        if (downloadClickListener != null) {
        	downloadButton.setOnClickListener(downloadClickListener);  
		}
        
        otherButton = (Button) findViewById(otherButtonId);
        otherButton.setText("下载其他软件");
        if(otherClickListener != null) {
            otherButton.setOnClickListener(otherClickListener);
        }

        contentView = (TextView) findViewById(contentId);
        // Only null is skipped, so an empty CharSequence still clears the layout's text.
        if (content != null) {
            contentView.setText(content);
        }

        titleView = (TextView) findViewById(titleId);
        // Both title views get the same string; a null or whitespace-only title leaves both at
        // their layout text.
        if (StringUtil.isNotBlank(title)) {
            titleView.setText(title);
        }

        title2View = (TextView) findViewById(title2Id);
        if (StringUtil.isNotBlank(title)) {
            title2View.setText(title);
        }
    }
}
