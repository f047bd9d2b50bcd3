/*
 * Builds a three-button dialog from a layout and view ids that the constructor looks up by
 * resource name. Callers store a title, content, content title, gold amount and up to three click
 * listeners through the setters before the dialog is created. onCreate inflates the layout, sets
 * fixed text on the center and left buttons, attaches whichever listeners exist and copies each
 * stored value into its view. The right button keeps its layout text because only its listener is
 * set here. Unset or blank values leave the layout's own text.
 */
package cn.solratra.show.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solratra.base.util.StringUtil;

public final class ScoreEnoughDialog extends Dialog {
    private String title;
    private CharSequence content;
    private String contentTitle;
    
    /**
     * Shown exactly as given, so the caller does any number formatting; a blank value keeps the
     * layout text.
     */
    private String curGold;  
    
    private Button leftButton;
    private Button rightButton;
    private Button centerButton;
    private TextView titleView;
    private TextView title2View;
    private TextView contentView;
    private TextView contentTitleView;
    
    private TextView curGoldView;    
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;
    private View.OnClickListener centerClickListener;

    /**
     * Each id stays 0 until the constructor resolves it. getIdentifier gives 0 for a name it
     * cannot find, so every name looked up below must exist in the app's resources.
     */
    private int layoutId = 0;
    private int titleId = 0;
    private int title2Id = 0;
    private int contentId = 0;
    private int leftButtonId = 0;
    private int rightButtonId = 0;
    private int centerButtonId = 0;
    private int contentTitleId = 0;
    
    private int curGoldId = 0;
    
    private Context context;

    public ScoreEnoughDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The dialog_* id names are the same ones the other dialogs in this package use, so one
        // naming scheme serves all three layouts. Each lookup searches the application's own
        // package.
        centerButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_center", "id", this.context.getApplicationContext().getPackageName());
        rightButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_right", "id", this.context.getApplicationContext().getPackageName());
        leftButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_left", "id", this.context.getApplicationContext().getPackageName());
        contentId = this.context.getApplicationContext().getResources().getIdentifier("dialog_content", "id", this.context.getApplicationContext().getPackageName());
        contentTitleId = this.context.getApplicationContext().getResources().getIdentifier("dialog_content_title", "id", this.context.getApplicationContext().getPackageName());
        curGoldId = this.context.getApplicationContext().getResources().getIdentifier("dialog_cur_gold", "id", this.context.getApplicationContext().getPackageName());
        titleId = this.context.getApplicationContext().getResources().getIdentifier("dialog_title", "id", this.context.getApplicationContext().getPackageName());
        title2Id = this.context.getApplicationContext().getResources().getIdentifier("dialog_title2", "id", this.context.getApplicationContext().getPackageName());
        layoutId = this.context.getApplicationContext().getResources().getIdentifier("show_wap3_walllib_dialog_score_enough", "layout", this.context.getApplicationContext().getPackageName());
    }

    public void setCenterClickListener(View.OnClickListener listener) {
        this.centerClickListener = listener;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        this.rightClickListener = listener;
    }
    
    public void setCurGold(String curGold) {
        this.curGold = curGold;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout that all the following findViewById calls search.
        setContentView(layoutId);

        centerButton = (Button) findViewById(centerButtonId);
        // The center and left labels are set in code and overwrite the layout text. The right
        // button's label is never touched.
        centerButton.setText("立即换取");
        
        // A listener that was never set leaves the button without a click handler from this class.
        if (centerClickListener != null) {
        	centerButton.setOnClickListener(centerClickListener);
		}

        rightButton = (Button) findViewById(rightButtonId);
        if (rightClickListener != null) {  
        	rightButton.setOnClickListener(rightClickListener);
		}
        

        leftButton = (Button) findViewById(leftButtonId);
        leftButton.setText("免费获得金币");
        if (leftClickListener != null) {  
        	leftButton.setOnClickListener(leftClickListener);
		}

       
        contentView = (TextView) findViewById(contentId);
        // Content is a CharSequence and is checked only for null, so styled text passes through
        // unchanged. Title, content title and gold are skipped when blank.
        if (content != null) {
            contentView.setText(content);
        }

        titleView = (TextView) findViewById(titleId);
        if (StringUtil.isNotBlank(title)) {
            titleView.setText(title);
        }

        // The second title view mirrors the same title string as the first.
        title2View = (TextView) findViewById(title2Id);
        if (StringUtil.isNotBlank(title)) {
            title2View.setText(title);
        }
        
        contentTitleView = (TextView) findViewById(contentTitleId);
        if (StringUtil.isNotBlank(contentTitle)) {
        	contentTitleView.setText(contentTitle);
        }

        // Checked with isNotBlank, so a null, empty or whitespace-only amount keeps whatever the
        // layout shows.
        curGoldView = (TextView) findViewById(curGoldId);
        if (StringUtil.isNotBlank(curGold)) {
        	curGoldView.setText(curGold);  
		}
        
        
    }
}
