/*
 * Shows a real-name verification form prefilled from the first stored user record, checks the
 * input and submits it to the server. onCreate takes that record, inflates the layout, binds the
 * views and wires the listeners, and only then fills the fields, so the views must exist before
 * loadData runs. The spinner and the type field share state: type is the 1-based position of the
 * chosen document kind. When a submit succeeds, the same record is updated with the entered values
 * and saved, the user screen is opened, and this activity finishes.
 */
package lorvaria.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import lorvaria.sdk.bean.InfoBean;
import lorvaria.sdk.common.FormVerifyUtils;
import lorvaria.sdk.common.StringUtils;
import lorvaria.sdk.http.HttpListener;
import lorvaria.sdk.http.HttpUtils;
import lorvaria.sdk.manager.AppManager;
import lorvaria.sdk.manager.GDsdk;
import lorvaria.sdk.manager.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GdCertificationActivity extends BaseActivity {

    Spinner spinner;
    EditText codeEdit;
    EditText nameEdit;
    EditText phoneEdit;
    Button commitBtn;
    private int flag = 0;
    /**
     * Record at index 0 of GDsdk.getLastUserData(); it prefills the form and is overwritten with
     * the submitted values on success.
     */
    InfoBean bean;
    /**
     * 1-based document kind in getData order, so 1 is the identity card, the only kind whose
     * number is format-checked before submit.
     */
    int type=1;
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the stored user list has at least one entry; bean is read before any view is
        // built.
        bean =GDsdk.getLastUserData().get(0);
        setContentView(getLayout("lorvaria_sdk_certification"));
        initView();
        initListen();
        loadData();
    }
    void loadData(){
        String idcard=bean.getIsidcard();
        phoneEdit.setText(bean.getBindPhone());
        // Fields other than the phone are filled only when a card number is stored and it is not
        // "0".
        if(!StringUtils.isEmpty(idcard)&&!"0".equals(idcard)){
            try{
                String fullName = bean.getFullname();
                 // If idtype is not a number, Integer.valueOf throws before any setText, so name
                 // and number stay blank and type keeps its previous value.
                 type = Integer.valueOf(bean.getIdtype());
                 idcard = bean.getIsidcard();
                nameEdit.setText(fullName);
                codeEdit.setText(idcard);
                // Converts the stored type back to a spinner position; for example, idtype "4"
                // selects index 3, the passport entry.
                spinner.setSelection(type-1,true);
            }catch (Exception e){

            }
        }



    }
    void initView(){
        spinner= (Spinner) findViewById(getViewId("code_edit"));
        nameEdit= (EditText) findViewById(getViewId("phone_edit"));
        codeEdit= (EditText)findViewById(getViewId("shenfenzheng"));
        phoneEdit= (EditText)findViewById(getViewId("yanzheng_edit"));
        commitBtn= (Button) findViewById(getViewId("logoinbtn"));
        back=(ImageView) findViewById(getViewId("lorvaria_sdk_close"));

    }
    void initListen(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GDActivityManager.JumperUser(GdCertificationActivity.this);
                AppManager.getAppManager().finishActivity();
            }
        });

        // Spinner rows come from getData, so a row's position plus one is the idtype value sent to
        // the server.
        ArrayAdapter adapterView=new ArrayAdapter(this,getLayout("lorvaria_certification_item"),getData());
        spinner.setAdapter(adapterView);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                type = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first to block repeat taps; every early return below re-enables it, and
                // a sent request re-enables it in onFinish.
                commitBtn.setClickable(false);
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showGDToastTy("姓名不能为空");
                    commitBtn.setClickable(true);
                    return;
                } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    showGDToastTy("证件号不能为空");
                    commitBtn.setClickable(true);
                    return;
                } else if (type == 1) {
                    if(!FormVerifyUtils.isLegalId(codeEdit.getText().toString())){
                        showGDToastTy("身份证号不正确");
                        commitBtn.setClickable(true);
                        return;
                    }
                }

                // Resolves to the anonymous listener's own private loadData, which posts the form,
                // not to the activity's loadData, which fills it.
                loadData();

            }
            private void loadData() {
                HashMap<String, String> params = new HashMap<String, String>();
                // uid is the long stored under GdopenId, sent as its decimal text.
                params.put("uid", PreferencesUtils.getLong(getApplicationContext(), "GdopenId") + "");
                params.put("idtype", type + "");
                params.put("fullname", nameEdit.getText().toString());
                params.put("idcard", codeEdit.getText().toString());
                // The token is read again from the stored list rather than from bean; an empty
                // string is sent when there is no usable first record.
                List<InfoBean>infoBeanList=GDsdk.getLastUserData();
                if(infoBeanList!=null&&infoBeanList.size()>0&&infoBeanList.get(0)!=null){
                    params.put("token", infoBeanList.get(0).getToken());
                }else{
                    params.put("token", "");
                }
                // The phone field is not part of the request; it is written into bean only after a
                // successful response.
                HttpUtils.post("https://sdkapi.sdk-portal.example/api/getsmrztj/", params,
                        new HttpListener() {

                            public void onFailure(String code, String errorMsg) {
                                super.onFailure(code, errorMsg);
                                showGDToastTy("验证失败");
                            }

                            public void onFinish() {
                                super.onFinish();
                                commitBtn.setClickable(true);
                            }

                            public void onSuccess(JSONObject json, String msg) {
                                super.onSuccess(json, msg);
                                try {
                                    // The server signals acceptance with code 1; any other code
                                    // shows the server's msg field and leaves the form open for
                                    // another try.
                                    if (json.getInt("code") == 1) {
                                        bean.setIdtype(type+"");
                                        bean.setBindPhone(phoneEdit.getText().toString());
                                        bean.setIsidcard(codeEdit.getText().toString());
                                        bean.setFullname(nameEdit.getText().toString());
                                        GDsdk.saveUserData(bean);
                                        showGDToastTy(msg + "");
                                        GDActivityManager.JumperUser(GdCertificationActivity.this);
                                        AppManager.getAppManager().finishActivity();
                                        return;
                                    } else {
                                        showGDToastTy(json.get("msg").toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });
    }
    /**
     * Labels in a fixed order that defines the idtype codes: identity card 1, travel permit 2,
     * regional identity card 3, passport 4, military or police ID 5.
     */
    List<String> getData(){
        List<String> list=new ArrayList<>();
        list.add("身份证");
        list.add("港澳台通行证");
        list.add("港澳台身份证");
        list.add("护照");
        list.add("军人警察身份证");
        return list;
    }
}
