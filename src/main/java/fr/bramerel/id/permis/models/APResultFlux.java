package fr.bramerel.id.permis.models;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of one web service call: an error flag, a numeric code (server error code, or the HTTP
 * status for the cropping service), the parsed JSON, and for the cropping service the reply stream
 * with its resizing flag and anomalies.
 */
public class APResultFlux {

    private boolean error = true;
    private int code;
    private JSONObject data;
    private JSONArray dataArray;
    private InputStream inputStream;
    private boolean resizing;
    /**
     * Comma separated anomaly names from the cropping service, empty when there are none.
     */
    private String anomalies = "";

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONArray getDataArray() {
        return dataArray;
    }

    public void setDataArray(JSONArray dataArray) {
        this.dataArray = dataArray;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public boolean isResizing() {
        return resizing;
    }

    public void setResizing(boolean resizing) {
        this.resizing = resizing;
    }

    public String getAnomalies() {
        return anomalies;
    }

    public void setAnomalies(String anomalies) {
        this.anomalies = anomalies;
    }
}
