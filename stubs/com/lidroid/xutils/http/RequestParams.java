// Stand-in for xUtils 2's RequestParams (see HttpUtils): the request body only.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

public class RequestParams {

    /**
     * Only a body is kept. xUtils' RequestParams also carries headers, query and form parameters.
     */
    private HttpEntity bodyEntity;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
