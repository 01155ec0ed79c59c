/*
 * Lets an employer compose an interview invitation for one job seeker and send it to a web
 * service. SetupView fills the form from the intent extras and the current date, and the pickers
 * rewrite the date and time fields. The send button shows a blocking dialog and starts a worker
 * thread that posts the form and parses the reply into resultString. The worker then signals
 * resultHandler, which shows that string and dismisses the dialog.
 */
package job.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SendInterView extends Activity
{
	private TextView appMain;
	private TextView txtLeft;
	private LinearLayout appLeft;
	private LinearLayout appRight;
	private TextView txtRight;
	private EditText sendDate;
	private EditText sendTime;
	private EditText sendAddress;
	private EditText sendContent;
	private String jobseekerAccountID;
	private String hireID;
	/**
	 * Written by the worker thread and read by resultHandler only after the worker posts its
	 * message.
	 */
	private String resultString;
	private ProgressDialog progressDialog;
	private String contactName;
	private String contactPhone;
	private String address;
	private String jobName;
	private String companyName;
	private String accountID;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById in SetupView looks up views
		// inside it.
		setContentView(R.layout.send_interview_notice);
		SetupView();
	}
	private void SetupView()
	{
		appMain = (TextView)findViewById(R.id.app_center_text);
		txtLeft = (TextView)findViewById(R.id.app_left_text);
		appLeft = (LinearLayout)findViewById(R.id.app_left);
		appLeft.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		appRight = (LinearLayout)findViewById(R.id.app_right);
		txtRight = (TextView)findViewById(R.id.app_right_text);
		txtRight.setText("发送");
		appMain.setText(R.string.zpyq);
		txtLeft.setText(R.string.goback);
		
		sendTime = (EditText)findViewById(R.id.send_interview_notice_time);
		sendAddress = (EditText)findViewById(R.id.send_interview_notice_place);
		sendContent = (EditText)findViewById(R.id.send_interview_notice_content);
		sendDate = (EditText)findViewById(R.id.send_interview_notice_date);
		
		// A missing key gives null, which the message template below concatenates as the text
		// null.
		Bundle bundle = getIntent().getExtras();
		jobseekerAccountID = bundle.getString("jobseekerAccountID");
		hireID = bundle.getString("hireID");
		contactName = bundle.getString("contactName");
		contactPhone = bundle.getString("contactPhone");
		address = bundle.getString("address");
		jobName = bundle.getString("jobName");
		companyName = bundle.getString("companyName");
		accountID = bundle.getString("accountID");
		
		sendAddress.setText(address);
		// This is only the default value; the time picker still opens at the current clock time.
		sendTime.setText("10:00");
		// Date, time and place are appended only at send time, so later edits to those fields
		// still reach the message.
		sendContent.setText(
				"请带齐您的简历及相关证书。" + "\n" + 
				"公司名称：" + companyName + "\n" +
				"面试职位：" + jobName + "\n" +
				"联系人：" + contactName + "\n" +
				"咨询电话：" + contactPhone);
		
		appRight.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog is indeterminate and not cancelable, so the screen stays blocked
				// until resultHandler dismisses it.
				progressDialog=ProgressDialog.show(SendInterView.this, "发送中...", "正在发送面试邀请...", true, false);
				// Send the invitation off the UI thread; the result is shown through resultHandler
				new Thread()
				{
					@Override
					public void run()
					{
						String webserviceName = "http://jobs.example:8081/AndroidWebService/AndroidWebService.asmx/inviteResumeListByIdList";
						String jobseekerAccountIDname = "_JobseekerIdList";
						String dateName = "_faceDate";
						String hmName = "_faceTime";
						String placeName = "_address";
						String jobIDName = "_hireID";
						String jobNameName = "_hireName";
						String contentName = "_contents";
						String companyIDName = "_CurrentCompanyID";
						String companyNameName = "_CurrentCompanyName";
						// Nine name/value pairs are sent; accountID goes out as the company ID,
						// and the content adds lines built from the current date, time and address
						// fields.
						String result = WebserviceMethod.getWebservice(
								webserviceName, 
								jobseekerAccountIDname, jobseekerAccountID, 
								dateName, sendDate.getText().toString(), 
								hmName, sendTime.getText().toString(), 
								placeName, sendAddress.getText().toString(), 
								jobIDName, hireID, 
								jobNameName, jobName,
								contentName, sendContent.getText().toString() 
								+ "\n面试时间：" + sendDate.getText().toString()  + " " + sendTime.getText().toString() 
								+ "\n面试地址：" + sendAddress.getText().toString(), 
								companyIDName, accountID,
								companyNameName, companyName);
					    try 
					    {
						     // The reply is expected to look like {"d":{"FavoritesStatus":...}},
						     // and the status string itself becomes the toast text.
						     JSONObject jsonObject= new JSONObject(result).getJSONObject("d");
						     resultString=jsonObject.getString("FavoritesStatus");
						}
					    catch (JSONException e) 
					    {
						     e.printStackTrace();
						     // A malformed reply or a missing key replaces the status with a fixed
						     // failure message.
						     resultString = "操作失败,请检查网络！";
					    }
				        // Sent even when parsing fails, and resultString then tells the user so.
				        resultHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});
		
		// The calendar is captured once, so both pickers open at this moment and not at the values
		// already in the fields.
		final Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, hence the +1, and nothing is zero-padded, so month index 2
		// and day 5 end in -3-5.
		sendDate.setText(Integer.toString(year)+"-"+Integer.toString(month+1)+"-"+Integer.toString(day));
		sendDate.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				DatePickerDialog datePicDlg = new DatePickerDialog(
						SendInterView.this, 
						datePicDlgOnDateSelLis, 
						now.get(Calendar.YEAR), 
						now.get(Calendar.MONTH), 
						now.get(Calendar.DAY_OF_MONTH));
				datePicDlg.setTitle("选择面试日期");
				datePicDlg.setMessage("请选择面试日期");
				datePicDlg.setIcon(android.R.drawable.ic_dialog_info);
				datePicDlg.setCancelable(false);
				datePicDlg.show();
			}

		});
		sendTime.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The final true selects a 24-hour clock.
				TimePickerDialog timePicDlg = new TimePickerDialog(
						SendInterView.this, 
						timePicDlgOnTimelLis, 
						now.get(Calendar.HOUR_OF_DAY), 
						now.get(Calendar.MINUTE), 
						true);
				timePicDlg.setTitle("选择面试时间");
				timePicDlg.setMessage("请选择面试时间");
				timePicDlg.setIcon(android.R.drawable.ic_dialog_info);
				timePicDlg.setCancelable(false);
				timePicDlg.show();
			}

		});
	}
	private DatePickerDialog.OnDateSetListener datePicDlgOnDateSelLis=new DatePickerDialog.OnDateSetListener() 
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			sendDate.setText(new StringBuilder().append(Integer.toString(year)).append("-").append(Integer.toString(monthOfYear+1)).append("-").append(Integer.toString(dayOfMonth)));
		}
	};
	private TimePickerDialog.OnTimeSetListener timePicDlgOnTimelLis=new TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			// Neither part is padded, so 9 hours and 5 minutes become 9:5, unlike the default
			// 10:00.
			sendTime.setText(new StringBuilder().append(Integer.toString(hourOfDay)).append(":").append(Integer.toString(minute)));
		}
    };	
    /**
     * The handler is built on the main thread with the activity, so handleMessage runs on the UI
     * thread; the message content is ignored.
     */
    private Handler resultHandler=new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
		{
			Toast t=Toast.makeText(SendInterView.this, resultString, Toast.LENGTH_LONG);
			t.show();
			progressDialog.dismiss();
		}
    };
}
