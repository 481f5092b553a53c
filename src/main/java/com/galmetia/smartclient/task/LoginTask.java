/*
 * Requests an OAuth2 token for an email and password through the repository and returns the reply
 * as a WebResult holding a LoginResult.
 */
package com.galmetia.smartclient.task;

import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.di.ApplicationComponent;
import com.galmetia.smartclient.webapi.model.OAuth2InData;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.galmetia.smartclient.webapi.model.TokenData;

public class LoginTask extends WebApiTask2 {

    public LoginTask(ApplicationComponent component, LoginParams params, Callback callback){
        super(component, 1001, params, callback);
    }

    @Override
    protected Object runTask(TokenData token, Object body) {
        LoginParams params = (LoginParams) body;
        OAuth2InData data = new OAuth2InData();
        data.setEmail(params.email);
        data.setPassword(params.password);
        // A fixed version string is sent with every login request.
        data.setVersion("2.20.2.575.4002");

        WebResult<OAuth2TokenData> result = getRepository().requestOAuth2Token(data);

        // The repository's error is copied over and its token data wrapped; a reply with no token
        // still yields a LoginResult whose tokenData is null.
        WebResult<LoginResult> tempResult = new WebResult<>();
        tempResult.setError(result.getError());
        tempResult.setData(LoginResult.of(result.getData()));

        return tempResult;
    }

    public static class LoginResult {
        public OAuth2TokenData tokenData;

        public static LoginResult of(OAuth2TokenData tokenData){
            LoginResult result = new LoginResult();
            result.tokenData = tokenData;

            return result;
        }
    }

    public static class LoginParams {
        public String email;
        public byte[] password;

        public static LoginParams of(String email,byte[] password){
            LoginParams params = new LoginParams();
            params.email = email;
            // The password array is stored by reference, so later changes to it by the caller show
            // up here.
            params.password = password;

            return params;
        }
    }
}
