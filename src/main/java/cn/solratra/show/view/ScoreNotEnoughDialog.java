/*
 * Builds a two-button dialog showing a title, a content title and content, resolving its layout
 * and every view id by resource name when constructed. The setters only store values. onCreate
 * inflates the layout, gives both buttons fixed labels, attaches any listeners that were set and
 * fills the text views. The setters must therefore be called before the dialog is first shown.
 */
package cn.solratra.show.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solratra.base.util.StringUtil;

public final class ScoreNotEnoughDialog extends Dialog {
	private String title;
	private CharSequence content;
	/**
	 * Unlike the title, this is a CharSequence checked only for null, so an empty value still
	 * clears the view's text.
	 */
	private CharSequence contentTitle;

	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	private TextView title2View;
	private TextView contentView;
	private TextView contentTitleView;

	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;

	private int layoutId = 0;
	private int titleId = 0;
	private int title2Id = 0;
	private int contentId = 0;
	private int leftButtonId = 0;
	private int rightButtonId = 0;
	private int contentTitleId = 0;

	private Context context;

	public ScoreNotEnoughDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// getIdentifier returns 0 for unknown names, so the layout must define dialog_btn_right,
		// dialog_btn_left, dialog_content, dialog_content_title, dialog_title and dialog_title2.
		rightButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_right", "id", this.context.getApplicationContext().getPackageName());
		leftButtonId = this.context.getApplicationContext().getResources().getIdentifier("dialog_btn_left", "id", this.context.getApplicationContext().getPackageName());
		contentId = this.context.getApplicationContext().getResources().getIdentifier("dialog_content", "id", this.context.getApplicationContext().getPackageName());
		contentTitleId = this.context.getApplicationContext().getResources().getIdentifier("dialog_content_title", "id", this.context.getApplicationContext().getPackageName());
		titleId = this.context.getApplicationContext().getResources().getIdentifier("dialog_title", "id", this.context.getApplicationContext().getPackageName());
		title2Id = this.context.getApplicationContext().getResources().getIdentifier("dialog_title2", "id", this.context.getApplicationContext().getPackageName());
		layoutId = this.context.getApplicationContext().getResources().getIdentifier("show_wap3_walllib_dialog_score_not_enough", "layout", this.context.getApplicationContext().getPackageName());
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		this.leftClickListener = listener;
	}

	public void setContent(CharSequence content) {
		this.content = content;
	}

	public void setTitleText(String title) {
		this.title = title;
	}

	public void setRightClickListener(View.OnClickListener listener) {
		this.rightClickListener = listener;
	}

	public void setContentTitle(CharSequence contentTitle) {
		this.contentTitle = contentTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);

		rightButton = (Button) findViewById(rightButtonId);
		// Both button labels are set in code and replace whatever the layout declares.
		rightButton.setText("取消");

		// When no listener was set, clicking this button runs no handler from this class.
		if(rightClickListener != null) {
			rightButton.setOnClickListener(rightClickListener);
		}

		leftButton = (Button) findViewById(leftButtonId);
		leftButton.setText("抢免费金币去");

		if (leftClickListener != null) {
			leftButton.setOnClickListener(leftClickListener);
		}

		contentView = (TextView) findViewById(contentId);
		if (content != null) {
			contentView.setText(content);
		}

		contentTitleView = (TextView) findViewById(contentTitleId);
		if (contentTitle != null) {
			contentTitleView.setText(contentTitle);
		}

		titleView = (TextView) findViewById(titleId);
		// isNotBlank guards both title views, so a null or whitespace-only title keeps the layout
		// text in each.
		if (StringUtil.isNotBlank(title)) {
			titleView.setText(title);
		}

		title2View = (TextView) findViewById(title2Id);
		if (StringUtil.isNotBlank(title)) {
			title2View.setText(title);
		}
	}
}
