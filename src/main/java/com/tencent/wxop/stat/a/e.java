/*
 * Abstract base for statistics events. The constructor gathers shared values: app key, channel,
 * version string, custom user id, sequence, a seconds timestamp and a shared mid.
 * StatSpecifyReportedInfo values that k.c accepts override the first three. b writes these as JSON
 * keys and then hands the object to the subclass's a(JSONObject) for its own fields; g returns the
 * result as a string.
 */
package com.tencent.wxop.stat.a;

import android.content.Context;

import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.au;
import com.tencent.wxop.stat.common.k;
import com.tencent.wxop.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e
{
  /**
   * Static, so one mid is shared by every event; the constructor reloads it only while
   * MidValidator rejects the current value.
   */
  protected static String j;
  protected String b;
  protected String i;
  protected Context l;
  protected String g;
  protected int f_3;
  protected boolean k_3;
  protected String h_3;
  protected com.tencent.wxop.stat.common.a_2 e;
  protected int d;
  private StatSpecifyReportedInfo a_5;
  protected long c;
  
  e(Context context, int sequence, StatSpecifyReportedInfo specifyInfo)
  {
    b = null;
    e = null;
    g = null;
    h_3 = null;
    i = null;
    k_3 = false;
    a_5 = null;
    l = context;
    // Seconds, not milliseconds; for example, 5999 ms gives 5.
    c = (System.currentTimeMillis() / 1000L);
    d = sequence;
    h_3 = StatConfig.getInstallChannel(context);
    i = k.j(context);
    b = StatConfig.getAppKey(context);
    if (specifyInfo != null)
    {
      a_5 = specifyInfo;
      if (k.c(specifyInfo.getAppKey())) {
        b = specifyInfo.getAppKey();
      }
      if (k.c(specifyInfo.getInstallChannel())) {
        h_3 = specifyInfo.getInstallChannel();
      }
      if (k.c(specifyInfo.getVersion())) {
        i = specifyInfo.getVersion();
      }
      k_3 = specifyInfo.isImportant();
    }
    g = StatConfig.getCustomUserId(context);
    e = au.a(context).b(context);
    // NETWORK_DETECTOR events store the negated value of that type's a() instead of the value from
    // k.s.
    if (a() != f.NETWORK_DETECTOR) {
      f_3 = k.s(context).intValue();
    } else {
      f_3 = (-f.NETWORK_DETECTOR.a());
    }
    // Fall back to the locally stored mid, or "0" when that one is not usable either
    if ((!lib.shared.device.id.core.util.MidValidator.isValid(j)) && (!k.c(j = StatConfig.getLocalMidOnly(context)))) {
      j = "0";
    }
  }
  
  public abstract boolean a(JSONObject json)
    throws JSONException;
  
  /**
   * Skips "av" and "ch" for SESSION_ENV events and adds "ia" only when the user type is 0 and k.w
   * returns 1. It returns the subclass result; any Throwable yields false.
   */
  public boolean b(JSONObject json)
  {
    try
    {
      q.a(json, "ky", b);
      json.put("et", a().a());
      if (e != null)
      {
        json.put("ui", e.b());
        q.a(json, "mc", e.c());
        int userType = e.d();
        json.put("ut", userType);
        if ((userType == 0) && (k.w(l) == 1)) {
          json.put("ia", 1);
        }
      }
      q.a(json, "cui", g);
      if (a() != f.SESSION_ENV)
      {
        q.a(json, "av", i);
        q.a(json, "ch", h_3);
      }
      if (k_3) {
        json.put("impt", 1);
      }
      q.a(json, "mid", j);
      json.put("idx", f_3);
      json.put("si", d);
      json.put("ts", c);
      json.put("dts", k.a(l, false));
      boolean bool = a(json);
      return bool;
    }
    catch (Throwable t)
    {
      return false;
    }
  }
  
  public abstract f a();
  
  public Context e()
  {
    return l;
  }
  
  public StatSpecifyReportedInfo d()
  {
    return a_5;
  }
  
  public long c()
  {
    return c;
  }
  
  public boolean f()
  {
    return k_3;
  }
  
  /**
   * Serializes whatever b put into the object, even when b returned false; it returns "" only if
   * building the string itself throws.
   */
  public String g()
  {
    try
    {
      JSONObject json = new JSONObject();
      b(json);
      String str = json.toString();
      return str;
    }
    catch (Throwable t) {}
    return "";
  }
}
