/*
 * Lazily creates one process-wide Volley request queue behind a synchronized getInstance, and
 * addToRequestQueue submits requests to that queue.
 */
package com.peltabex.office_attendance.model_classes;

import android.content.Context;

public class VolleySingleton {
  private        com.android.volley.RequestQueue requestQueue;
  private static VolleySingleton instance;
  private static Context context;
  /**
   * Runs only on the first getInstance call, so only the first caller's context is kept; the queue
   * is built from that context's application context.
   */
  private VolleySingleton(Context context){
    this.context = context;
    requestQueue = getRequestQueue();
  }
  public static synchronized VolleySingleton getInstance(Context context){
    if(instance==null){
      instance = new VolleySingleton(context);
    }
    return instance;
  }
  public com.android.volley.RequestQueue getRequestQueue(){
    if(requestQueue==null){
      requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext());
    }
    return requestQueue;
  }
  public <T>void addToRequestQueue(com.android.volley.Request<T> request){
    getRequestQueue().add(request);
  }
}
