/*
 * Connects a VIP payment activity to the views of its layout and later disconnects them. The
 * constructor fills five fields by resource id from a source view, failing if a view is missing or
 * of the wrong type; unbind nulls those same fields and may be called only once.
 */
package com.cydetia.gztvvideo.contract.vip;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hrsptv.hrtvvideo.R;

public class VipPayActivity_ViewBinding implements Unbinder {
  private VipPayActivity target;

  public VipPayActivity_ViewBinding(VipPayActivity target) {
    // Searches the whole window, so the activity's content view must already be set before this
    // binding is built.
    this(target, target.getWindow().getDecorView());
  }

  public VipPayActivity_ViewBinding(VipPayActivity target, View source) {
    this.target = target;

    target.vip_pay_root = Utils.findRequiredView(source, R.id.vip_pay_root, "field 'vip_pay_root'");
    target.vip_pay_tv_title = Utils.findRequiredViewAsType(source, R.id.vip_pay_tv_title, "field 'vip_pay_tv_title'", TextView.class);
    target.vip_pay_iv_qrcode_ali = Utils.findRequiredViewAsType(source, R.id.vip_pay_iv_qrcode_ali, "field 'vip_pay_iv_qrcode_ali'", ImageView.class);
    target.vip_pay_iv_qrcode_wx = Utils.findRequiredViewAsType(source, R.id.vip_pay_iv_qrcode_wx, "field 'vip_pay_iv_qrcode_wx'", ImageView.class);
    target.vip_pay_iv_qrcode_qq = Utils.findRequiredViewAsType(source, R.id.vip_pay_iv_qrcode_qq, "field 'vip_pay_iv_qrcode_qq'", ImageView.class);
  }

  @Override
  public void unbind() {
    VipPayActivity target = this.target;
    // Because target is cleared on the first unbind, a second call throws instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vip_pay_root = null;
    target.vip_pay_tv_title = null;
    target.vip_pay_iv_qrcode_ali = null;
    target.vip_pay_iv_qrcode_wx = null;
    target.vip_pay_iv_qrcode_qq = null;
  }
}
