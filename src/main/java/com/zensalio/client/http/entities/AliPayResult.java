/*
 * Parses a semicolon-separated status string into its resultStatus and result values; every other
 * part, such as memo, is ignored, and both fields stay null for null input.
 */
package com.zensalio.client.http.entities;

/**
 * The string PayTask.pay returns: resultStatus={..};memo={..};result={..}
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(String raw) {
        if (raw == null) return;
        for (String part : raw.split(";")) {
            // resultStatus is tested first because it also starts with "result"; in the other
            // order its value would land in result.
            if (part.startsWith("resultStatus")) resultStatus = value(part);
            else if (part.startsWith("result")) result = value(part);
        }
    }

    private static String value(String part) {
        int start = part.indexOf('{'), end = part.lastIndexOf('}');
        // Takes the text between the first '{' and the last '}', so "result={abc}" gives "abc"; a
        // part without braces gives "".
        return start < 0 || end < start ? "" : part.substring(start + 1, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
