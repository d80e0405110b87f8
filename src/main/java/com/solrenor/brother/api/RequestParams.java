package com.solrenor.brother.api;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one API call as ApiClient gathers them: form fields, files, or one JSON body.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private boolean json;
    private String jsonBody;

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void addFile(String name, File file) {
        files.put(name, file);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public boolean isJson() {
        return json;
    }

    public void setJson(boolean json) {
        this.json = json;
    }

    public String getJsonBody() {
        return jsonBody;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    /**
     * name=value pairs joined by "&", each value URL-encoded when encode is true.
     */
    public String toQueryString(boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (json) {
            return jsonBody == null ? "" : jsonBody;
        }
        StringBuilder sb = new StringBuilder(toQueryString(false));
        for (Map.Entry<String, File> entry : files.entrySet()) {
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue().getPath());
        }
        return sb.toString();
    }
}
