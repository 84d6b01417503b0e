/*
 * Collects a feedback type, title, contact and body, and checks that the three text fields are
 * filled. It then mails them through the MailSender singleton, using the account details held in
 * HongbaoConfig. The spinner's current choice is kept in a field. The three Editable fields are
 * captured on the submit click before submitFeedback reads them.
 */
package com.dorvodex.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvodex.R;
import com.dorvodex.model.Ad;
import com.dorvodex.model.HongbaoConfig;
import com.dorvodex.update.CommonUtils;
import com.dorvodex.update.MailSender;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText titleEdit, contactEdit, contentEdit;
	private Editable titleText, contactText, contentText;
	private String feedbackType;
	private Ad.AdContainer bannerHolder;
	
	/**
	 * Reads titleText, contactText, contentText and feedbackType, so it depends on onClick having
	 * captured them first; a type "A" with a title "B" gives the subject "A-B".
	 */
	public void submitFeedback(){
		// The SendCallback passed to send is an empty anonymous subclass that overrides nothing.
		MailSender.getInstance().setProvider("163")
										.setUsername(HongbaoConfig.getInstance(this).getMailUser())
										.setPassword(HongbaoConfig.getInstance(this).getMailPassword())
										.setTo("feedback@mail.example")
										.setSubject(feedbackType + "-" + titleText.toString())
										.setBody("联系方式：" + contactText.toString() + "\n内容："
												+ contentText.toString())
				.send(new MailSender.SendCallback() {});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String str = "";
		if (id == R.id.back_lin)
			finish();
		else if (id == R.id.submit_btn) {
			titleText = titleEdit.getText();
			contactText = contactEdit.getText();
			contentText = contentEdit.getText();
			// The checks run in order and stop at the first empty field, so only one message is
			// shown.
			if (CommonUtils.isEmpty(titleText))
				str = "标题不能为空！";
			else if (CommonUtils.isEmpty(contactText))
				str = "联系方式不能为空！";
			else if (CommonUtils.isEmpty(contentText))
				str = "内容不能为空！";
			else {
				submitFeedback();
				// Returns after sending so the empty str is not shown as a toast.
				return;
			}

			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		bannerHolder = new Ad.AdContainer((ViewGroup) findViewById(R.id.banner_lin));
		findViewById(R.id.back_lin).setOnClickListener(this);
		((TextView) findViewById(R.id.name_tv)).setText("意见反馈");
		final String[] feedbackTypes = getResources().getStringArray(R.array.feedback_type);
		((Spinner) findViewById(R.id.type_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Uses the spinner position as an index into the feedback_type array, so both must
				// list the types in the same order.
				feedbackType = feedbackTypes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		titleEdit = (EditText)findViewById(R.id.title_et);
		contactEdit = (EditText)findViewById(R.id.contact_et);
		contentEdit = (EditText) findViewById(R.id.cont_et);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bannerHolder.setVisible(!HongbaoConfig.getInstance(this).isAdOpen());
	}
}
