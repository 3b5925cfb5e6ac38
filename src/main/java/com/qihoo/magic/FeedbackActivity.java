/*
 * Shows a feedback form with a contact-type spinner, a contact field and a content field, and
 * sends the entered values in the background. initViews wires the listeners: typing in the content
 * field toggles the submit button, and the spinner choice switches the contact field between
 * anonymous (disabled and cleared) and editable, with number or text input. A submit click reads
 * the three values on the main thread. An AsyncTask then shows a loading dialog, calls
 * SupportUtils.sendFeedback off the main thread and handles the outcome back on it, closing the
 * activity on success or toasting the error. A separate static helper tries to open QQ through a
 * URI intent.
 */
package com.qihoo.magic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magic.exception.FeedbackException;
import com.qihoo.magic.exception.HttpException;
import com.qihoo.magicmutiple.R;

import unnamed.LoadingToastDialog;
import unnamed.StatReporter;
import unnamed.SupportUtils;

public class FeedbackActivity extends DockerActivity implements View.OnClickListener {

    private EditText contactEdit;
    private EditText contentEdit;
    private Spinner contactTypeSpinner;
    private View submitButton;
    private TextView joinQQView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_region:
                finish();
                break;
            case R.id.joinQQ:
                // The boolean returned by startQqAgent is ignored here, so a launch that fails
                // shows nothing to the user.
                startQqAgent(FeedbackActivity.this);
                break;
            case R.id.btn_submit:
                submitFeedback();
                // The activity finishes once the feedback has been sent successfully.
                break;
        }
    }

    /**
     * 通过企业QQ的方式打开QQ，启动成功返回true
     */
    public static boolean startQqAgent(Context context) {
        // The intent carries only a data URI, with no action or component, so the system picks
        // whatever app handles that scheme; if none does, startActivity throws, the exception is
        // caught and false is returned.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        boolean ret = false;
        try {
            context.startActivity(intent);
            ret = true;
        } catch (Exception e) {
        }
        return ret;
    }

    protected void initViews() {
        final Resources resources = getResources();

        // back
        findViewById(R.id.back_region).setOnClickListener(this);

        // join qq activity

        joinQQView = (TextView) findViewById(R.id.joinQQ);
        joinQQView.setOnClickListener(this);
        TextPaint paint = joinQQView.getPaint();
        // The underline flag is added to the paint's existing flags.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // submit
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // contact type
        contactTypeSpinner = (Spinner) findViewById(R.id.spinner_contact_information_type);
        // The same array backs the adapter and the selection listener, so one position indexes
        // both the label shown and the label checked for anonymity.
        final String[] contactTypes = getResources().getStringArray(R.array.contact_information_type);
        contactTypeSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_spinner_checked_text, contactTypes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A convertView passed back by the spinner is reused, so layout_spinner_item is
                // inflated only when none is given; the text is set every time because a reused
                // row still shows its old label.
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.layout_spinner_item, null);
                }
                TextView textView = (TextView) view.findViewById(R.id.txt_item);
                textView.setText(contactTypes[position]);
                return view;
            }
        });

        // contact edit
        contactEdit = (EditText) findViewById(R.id.edit_contact_information);

        // content
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows the content length on every change: any character enables it
                // and clearing the field disables it, while the contact field has no effect on it.
                submitButton.setEnabled(s.length() >= 1);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // enable contact edit listener
        contactTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String type = contactTypes[position];
                // Anonymity is decided by comparing the chosen label with the anonymity string,
                // not by position, so the check still works if that entry moves within the array.
                boolean anonymous = TextUtils.equals(type, resources.getString(R.string.anonymity));
                updateContactInput(anonymous);

                if (contactEdit != null) {
                    // Positions 0 and 1 get number input and every other position plain text; this
                    // also runs for the anonymous entry, whose field updateContactInput has just
                    // disabled.
                    if (position == 0 || position == 1) {
                        contactEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        contactEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the contact field is treated as anonymous.
                updateContactInput(true);
            }
        });
    }

    protected void updateContactInput(boolean anonymous) {
        final Resources resources = getResources();
        // Clearing the text when anonymous means a contact typed before switching to anonymity is
        // not sent with the feedback.
        contactEdit.setEnabled(!anonymous);
        contactEdit.setHint(anonymous ? resources.getString(R.string.anonymity_will_not_feedback)
                : resources.getString(R.string.input_contact_information));
        if (anonymous) {
            contactEdit.setText("");
        }

    }

    protected void submitFeedback() {
        // All three values are read here on the main thread and captured as finals, because
        // doInBackground runs on a worker thread and must not touch the views.
        final String contactType = contactTypeSpinner.getSelectedItem().toString();
        final String contact = contactEdit.getText().toString();
        final String content = contentEdit.getText().toString();

        final Dialog dialog = new LoadingToastDialog(this, R.string.submiting);

        new AsyncTask<Void, Void, Throwable>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before the worker starts, so the dialog is
                // showing for the whole send.
                dialog.show();
            }

            @Override
            protected Throwable doInBackground(Void... params) {
                // Any Throwable from sendFeedback is returned instead of thrown, so the task's
                // result is null on success or the failure itself, which onPostExecute then
                // handles on the main thread.
                try {
                    SupportUtils.sendFeedback(FeedbackActivity.this, contactType, contact, content);
                    return null;
                } catch (Throwable e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Throwable throwable) {
                super.onPostExecute(throwable);
                onSubmitResult(throwable);
            }

            protected void onSubmitResult(Throwable throwable) {
                // The dialog is dismissed on both paths; on success two stat reports follow the
                // toast, the second tagged with the contact-type label read at submit time.
                dialog.dismiss();
                if (throwable == null) {
                    Toast.makeText(FeedbackActivity.this, R.string.submit_feedback_success, Toast.LENGTH_LONG)
                            .show();
                    StatReporter.reportFeedbackSuccess();
                    StatReporter.reportFeedbackContactType(contactType);
                    finish();
                } else {
                    showError(throwable);
                }
            }
        }.execute();
    }

    private void showError(Throwable throwable) {
        // Network and feedback errors get their own message; any other throwable is shown as is.
        if (throwable instanceof HttpException) {
            String info = getResources().getString(R.string.feedback_failed_caused_by_network);
            Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        } else if (throwable instanceof FeedbackException) {
            String message = throwable.getMessage();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, throwable.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
