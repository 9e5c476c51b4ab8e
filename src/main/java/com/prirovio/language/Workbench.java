/*
 * Static helpers that send requests from this process back to the workbench through
 * LanguageServer.transport. Each builds a Request with a service name and a JSON body made by Gson
 * from a string map, then waits synchronously for the Response. Failures turn into a fallback:
 * nothing for notifications, false for ping, null for a property and "Web" for a project nature.
 */
package com.prirovio.language;

import com.google.gson.Gson;
import com.prirovio.thrift.Request;
import com.prirovio.thrift.Response;

import java.util.HashMap;
import java.util.Map;

public class Workbench {

    public static void showStatusMessage(String msg) {
        try {
            Request request = new Request();
            request.serviceName = "workbench/showInfoMessage";
            Map<String, String> params = new HashMap<String, String>();
            params.put("message", msg);
            request.jsonBody = new Gson().toJson(params);
            // The response is ignored, and exceptions are only printed, so callers never see a
            // delivery failure.
            LanguageServer.transport.write(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void clearIndexTask(String projectpath,String msg) {
        try {
            Request request = new Request();
            request.serviceName = "workspace/clearIndexTask";
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectpath", projectpath);
            params.put("message", msg);
            request.jsonBody = new Gson().toJson(params);
            LanguageServer.transport.write(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends an empty JSON object "{}" and treats only status 200 as alive; any exception also
     * counts as not alive.
     */
    public static boolean ping() {
        try {
            Request request = new Request();
            request.serviceName = "ping";
            Map<String, String> params = new HashMap<String, String>();
            request.jsonBody = new Gson().toJson(params);
            Response resp = (Response) LanguageServer.transport.write(request);
            if (resp.status != 200) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Reads the "value" field of the JSON reply; a non-200 status, a missing field, or a parse or
     * cast failure all give null.
     */
    public static String getPropertity(String key) {
        try {
            Request request = new Request();
            request.serviceName = "workbench/propertity";
            Map<String, String> params = new HashMap<String, String>();
            params.put("key", key);
            request.jsonBody = new Gson().toJson(params);
            Response resp = (Response) LanguageServer.transport.write(request);
            if (resp.status != 200) {
                return null;
            }
           
            Map<?,?> result =new Gson().fromJson(resp.jsonBody, Map.class);
            return (String) result.get("value");
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Falls back to "Web" when the status is not 200, the reply has no "nature" key, or any
     * exception occurs; for example, a reply {"nature":"MiniApp"} yields "MiniApp".
     */
    public static String getProjectNature(String projectPath) {
        try {
            Request request = new Request();
            request.serviceName = "workspace/projectNature";
            Map<String, String> params = new HashMap<String, String>();
            params.put("projectPath", projectPath);
            request.jsonBody = new Gson().toJson(params);
            // Of these helpers, only this one sets a timeout on its request.
            request.setTimeout(200);
            Response resp = (Response) LanguageServer.transport.write(request);
            if (resp.status != 200) {
                return "Web";
            }
            Map<?,?> result =new Gson().fromJson(resp.jsonBody, Map.class);
            if(!result.containsKey("nature")) {
                return "Web";
            }
            return (String) result.get("nature");
        } catch (Exception e) {
            e.printStackTrace();
            return "Web";
        }
    }

}
