/*
 * When the login button is tapped, builds a LoginRequest from the two fields and posts it through
 * BaseActivity.postRequest. Only onSuccess is overridden, so this screen does nothing itself when
 * the login fails. On success the response's data is copied into a UserInfoBean and saved with
 * UserPrefs, and the main screen replaces this one.
 */
package com.fenralia.ztzs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.fenralia.common.BaseActivity;
import com.fenralia.common.bean.UserInfoBean;
import com.fenralia.common.user.UserPrefs;
import com.fenralia.network.EmptyRequestListener;
import com.fenralia.ztzs.api.http.LoginRequest;
import com.fenralia.ztzs.api.http.LoginResponse;

/**
 * Login: posts the um and password; on success stores the user and opens the main screen. A
 * refusal is toasted by the network layer and the screen stays.
 */
@Route(path = "/xszs/login")
public class LoginActivity extends BaseActivity {

    private EditText umEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        umEdit = findViewById(R.id.login_um);
        passwordEdit = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        LoginRequest request = new LoginRequest();
        // Only the um is trimmed; the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        request.um = umEdit.getText().toString().trim();
        request.password = passwordEdit.getText().toString();
        postRequest(request, LoginResponse.class, new EmptyRequestListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                UserInfoBean bean = new UserInfoBean();
                // The bean keeps the id as text, so the response's id is converted with
                // String.valueOf.
                bean.iUserID = String.valueOf(response.dataX.iUserID);
                bean.sToken = response.dataX.sToken;
                bean.sMobile = response.dataX.sMobile;
                bean.sUm = response.dataX.sUm;
                UserPrefs.saveUserInfo(LoginActivity.this, bean);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing removes login from the back stack, so Back from the main screen does
                // not return here.
                finish();
            }
        });
    }
}
