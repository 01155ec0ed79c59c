/*
 * Shows the start screen: a seven-icon menu grid, a greeting line and a login/exit button. On the
 * first launch, and on the next launch after exiting through the back-key dialog, it asks once for
 * the network type and stores the answer under "WifiState" in the "IntentType" preferences. The
 * "firstStart" string in "RingerLockerConfig" drives that prompt: it is absent on a fresh install,
 * "true" after the exit dialog resets it, and "false" once the prompt has been shown. Login state
 * comes from the "login" preferences, and both the login button and the exit dialog remove keys
 * from them.
 */
package job.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class Home extends Activity {

    private GridView gridview;
    private Button btnLogin;
    private TextView txtSay;
    private RadioButton rdoMain;
    /**
     * Holds the result of WebserviceMethod.getLocalIpAddress(); setView treats null as no usable
     * network connection.
     */
    private String ipdizhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //跳出提示用户选择网络环境的对话框
        setContentView(R.layout.home);
        // The grid is looked up here because setView, called at the end of onCreate, attaches its
        // adapter and click listener to this field.
        gridview = (GridView) findViewById(R.id.gridveiw_option);

        //判断是否是第一次启动
        SharedPreferences settingSharedPreferences = getSharedPreferences("RingerLockerConfig",Activity.MODE_PRIVATE);
        // Null only when the key has never been written to this preferences file, so this branch
        // means a fresh install.
        String firstStart = settingSharedPreferences.getString("firstStart", null);

        // A stored "true" (written by the exit dialog) or an absent key both show the prompt; any
        // other stored value, such as "false", skips straight to setView.
        if(firstStart!=null){
            if(settingSharedPreferences.getString("firstStart", null).equals("true")){
                // The flag is set to "false" before the dialog appears, so the prompt shows once
                // per reset whether or not the user answers it.
                SharedPreferences.Editor editor = settingSharedPreferences.edit();
                editor.putString("firstStart","false");
                editor.commit();//记得进行提交

                AlertDialog.Builder altDlgbrd = new AlertDialog.Builder(this);
                altDlgbrd.setTitle("请选择您的网络环境");
                altDlgbrd.setMessage("系统会根据您所选择的网络环境自动为您显示求职者照片,并且会自动选择合适的浏览模式！");
                altDlgbrd.setIcon(android.R.drawable.ic_dialog_info);
                // The dialog cannot be cancelled, so it closes only through one of its two
                // buttons, each of which writes a WifiState value.
                altDlgbrd.setCancelable(false);
                // The positive "GPRS" button stores the literal "2G/3G" and the negative "WIFI"
                // button stores "WIFI", both in the separate "IntentType" preferences file.
                altDlgbrd.setPositiveButton("GPRS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                //----------------------强制写入wifi标识----------------------
                                SharedPreferences setIntentType = getSharedPreferences("IntentType",Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setIntentType.edit();
                                editor.putString("WifiState", "2G/3G");
                                editor.commit();//记得进行提交
                                //------------------------------------------------------------
                            }
                        });
                altDlgbrd.setNegativeButton("WIFI",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                //----------------------强制写入wifi标识----------------------
                                SharedPreferences setIntentType = getSharedPreferences("IntentType",Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setIntentType.edit();
                                editor.putString("WifiState", "WIFI");
                                editor.commit();//记得进行提交
                                //------------------------------------------------------------
                            }
                        });

                // show() returns at once, so setView below still runs and builds the screen behind
                // the open dialog.
                altDlgbrd.show();
                Log.d("oing", "The program is first start!");
            }
        }else{
            // On a fresh install the flag is first committed as "true". commit() is synchronous,
            // so the read-back on the next line sees "true" and this branch always shows the
            // prompt. It then overwrites the flag with "false" through the same editor.
            SharedPreferences.Editor editor = settingSharedPreferences.edit();
            editor.putString("firstStart","true");
            editor.commit();//记得进行提交
            if(settingSharedPreferences.getString("firstStart", null).equals("true")){
                editor.putString("firstStart","false");
                editor.commit();//记得进行提交

                AlertDialog.Builder altDlgbrd = new AlertDialog.Builder(this);
                altDlgbrd.setTitle("请选择您的网络环境");
                altDlgbrd.setMessage("系统会根据您所选择的网络环境自动为您显示求职者照片,并且会自动选择合适的浏览模式！");
                altDlgbrd.setIcon(android.R.drawable.ic_dialog_info);
                altDlgbrd.setCancelable(false);
                altDlgbrd.setPositiveButton("GPRS",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //----------------------强制写入wifi标识----------------------
                                SharedPreferences setIntentType = getSharedPreferences(
                                        "IntentType",
                                        Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setIntentType
                                        .edit();
                                editor.putString("WifiState", "2G/3G");
                                editor.commit();// 记得进行提交
                                // ------------------------------------------------------------
                            }
                        });
                altDlgbrd.setNegativeButton("WIFI",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //----------------------强制写入wifi标识----------------------
                                SharedPreferences setIntentType = getSharedPreferences(
                                        "IntentType",
                                        Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setIntentType
                                        .edit();
                                editor.putString("WifiState", "WIFI");
                                editor.commit();//记得进行提交
                                //------------------------------------------------------------
                            }
                        });

                altDlgbrd.show();
                Log.d("oing", "The program is first start!");
            }
        }
        // Runs on every create, whichever branch above was taken, so the grid and buttons are
        // always wired.
        setView();
    }


    /**
     * Binds the greeting and login button to the cached login state and the network check, then
     * attaches the menu grid. The login values are read once, so the text does not change if
     * another screen logs in while this instance lives.
     */
    private void setView(){
        btnLogin=(Button)findViewById(R.id.index_login_btn);
        txtSay=(TextView)findViewById(R.id.sayhi);

        ipdizhi=WebserviceMethod.getLocalIpAddress();

        SharedPreferences loginResult=getSharedPreferences("login", MODE_PRIVATE);
        String sAccountID=loginResult.getString("accountID", null);//会员编号
        String companyName=loginResult.getString("companyName", null);//会员名称
        //登录
        btnLogin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //清空登录的缓存信息
                SharedPreferences sp=getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                editor.remove("accountID");
                editor.remove("companyName");
                editor.remove("username");
                editor.remove("pass");
                editor.remove("MemberState");
                editor.commit();
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cActivity", "Home");
                it.putExtras(bundle);
                it.setClass(Home.this, Login.class);
                startActivity(it);
                finish();
            }

        });

        //判断当前网络连接是否可用
        if (ipdizhi==null) {
            Toast t = Toast.makeText(this, "当前网络连接不可用！", Toast.LENGTH_LONG);
            t.show();
            //未登录
            txtSay.setText("欢迎使用南宁招聘宝,请登录");
            btnLogin.setText(R.string.login);
        }
        else {
            // Being logged in is judged only by accountID being non-null. String concatenation
            // prints a null companyName as "null".
            if (sAccountID!=null) {
                //已登录
                txtSay.setText("您好,"+companyName);
                btnLogin.setText(R.string.exit);
            }else{
                //未登录
                txtSay.setText("欢迎使用南宁招聘宝,请登录");
                btnLogin.setText(R.string.login);
            }
        }


        // Tapping the greeting also opens Login and finishes this screen, but unlike the button it
        // leaves the cached login keys in place.
        txtSay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cActivity", "Home");
                it.putExtras(bundle);
                it.setClass(Home.this, Login.class);
                startActivity(it);
                finish();
            }
        });


        // 创建自定义按钮菜单
        gridview.setAdapter(new ImageAdapter(this));

        // 按钮的点击项处理事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent it = new Intent();
                Bundle bundle = new Bundle();
                // Position picks the target: 0, 1, 4 and 5 open MainTabActivity with act set to
                // "Search", "Info", "NewJob" or "News". 2 and 3 open Talents with a Keyword and
                // title. 6 opens More with no extras. None of these finish Home, so back returns
                // here.
                switch (arg2){
                    case 0:
                        it = new Intent();
                        bundle = new Bundle();
                        bundle.putString("act", "Search");
                        it.putExtras(bundle);
                        it.setClass(Home.this,MainTabActivity.class);
                        startActivity(it);
                        break;
                    case 1:
                        it = new Intent();
                        bundle = new Bundle();
                        bundle.putString("act", "Info");
                        it.putExtras(bundle);
                        it.setClass(Home.this, MainTabActivity.class);
                        startActivity(it);
                        break;
                    case 2:
                        it = new Intent();
                        bundle = new Bundle();
                        // The keyword string, including its trailing character, is passed to
                        // Talents exactly as written.
                        bundle.putString("Keyword", "兼职%");//传递的值为职位类型
                        bundle.putString("title", "兼职频道");
                        it.putExtras(bundle);
                        it.setClass(Home.this, Talents.class);
                        startActivity(it);
                        break;
                    case 3:
                        it = new Intent();
                        bundle = new Bundle();
                        bundle.putString("Keyword", "工");//传递的值为职位类型
                        bundle.putString("title", "普工专区");
                        it.putExtras(bundle);
                        it.setClass(Home.this, Talents.class);
                        startActivity(it);
                        break;
                    case 4:
                        it = new Intent();
                        bundle = new Bundle();
                        bundle.putString("act", "NewJob");//传递的值为行业分类
                        it.putExtras(bundle);
                        it.setClass(Home.this, MainTabActivity.class);
                        startActivity(it);
                        break;
                    case 5:
                        it = new Intent();
                        bundle = new Bundle();
                        bundle.putString("act", "News");
                        it.putExtras(bundle);
                        it.setClass(Home.this, MainTabActivity.class);
                        startActivity(it);
                        break;
                    case 6:
                        it = new Intent();
                        it.setClass(Home.this, More.class);
                        startActivity(it);
                        break;
                }

            }
        });

    }


    /**
     * Asks the user to confirm leaving. On confirm it trims the cached login, resets the
     * first-start flag and shuts the app down; on cancel it only closes the dialog.
     */
    protected void dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   //获取缓存里的密码
                   SharedPreferences loginResult=getSharedPreferences("login",MODE_PRIVATE);
                   String pass = loginResult.getString("pass", null);
                   // The full clear runs only when the stored pass equals the empty string. A null
                   // or non-empty pass keeps username and pass, while the three keys removed below
                   // are cleared in every case.
                   if("".equals(pass)){
                       //清空登录的缓存信息
                       SharedPreferences sp=getSharedPreferences("login", MODE_PRIVATE);
                       SharedPreferences.Editor editor=sp.edit();
                       editor.remove("accountID");
                       editor.remove("companyName");
                       editor.remove("username");
                       editor.remove("pass");
                       editor.remove("MemberState");
                       editor.commit();
                   }
                   //清空登录的缓存信息
                   SharedPreferences sp=getSharedPreferences("login", MODE_PRIVATE);
                   SharedPreferences.Editor editor=sp.edit();
                   editor.remove("accountID");
                   editor.remove("companyName");
                   editor.remove("MemberState");
                   editor.commit();

                   //清除第一次启动的标识
                   SharedPreferences settingSharedPreferences = getSharedPreferences("RingerLockerConfig",Activity.MODE_PRIVATE);
                   editor = settingSharedPreferences.edit();
                   // Resetting the flag to "true" makes onCreate show the network prompt again on
                   // the next launch.
                   editor.putString("firstStart", "true");
                   editor.commit();//记得进行提交

                   // The dialog is dismissed before finish() so it is not left attached to a
                   // finishing activity. ActivityManager is then asked to restart this package by
                   // name.
                   dialog.dismiss();
                   Home.this.finish();
                   ActivityManager activityMgr= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                   activityMgr.restartPackage(getPackageName());
                }
            });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.create().show();
        }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果返回键按下
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
        } return false;
     }

    // 创建按钮菜单
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        public ImageAdapter(Context context) {
            this.context = context;
        }
        /**
         * Seven entries, so the grid has seven cells, matching cases 0 to 6 in the click handler.
         */
        public int getCount() {
            return ImageBox.length;
        }
        @Override
        public Object getItem(int arg0) {
            // The click handler uses only the position, so this null item and the fixed id below
            // are never consulted there.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        // 创建图标
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            // A recycled view is reused as an ImageView. This cast holds because this adapter only
            // ever returns ImageViews.
            if (convertView == null) {
                imageView = new ImageView(this.context);
            } else {
                imageView = (ImageView) convertView;
            }
            // The order of ImageBox must match the switch in onItemClick, or an icon would open
            // the wrong screen.
            imageView.setImageResource(ImageBox[position]);
            return imageView;
        }

        // 按钮图标设置
        private int[] ImageBox = {
                R.drawable.jlss_bg,//"简历搜索",//0
                R.drawable.glzx_bg,//"管理中心",//1
                R.drawable.jzpd_bg,//"兼职频道",//2
                R.drawable.pgzq_bg,//"普工专区",//3
                R.drawable.hyzp_bg,//"行业招聘",//4
                R.drawable.zczx_bg,//"资讯中心",//5
                R.drawable.more_bg,//"更多栏目"//6
        };

    }
    }
