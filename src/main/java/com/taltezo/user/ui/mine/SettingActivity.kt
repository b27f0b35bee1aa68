/*
 * Shows the settings screen and runs its actions: a version check against the server, protocol and
 * about pages opened in H5Activity, a manual update and logout behind a confirmation dialog.
 * initView runs checkVersion once silently to show or hide the new-version marker, and the update
 * entry runs it again with prompts enabled. If the user accepts the prompt, the screen asks for
 * storage write permission and then passes the returned download url to downLoadApk, which starts
 * DownloadService. Both agreement entries follow one pattern: show the loading dialog, fetch by
 * id, and open H5Activity with the returned text as its url.
 */
package com.taltezo.user.ui.mine

import android.Manifest
import android.content.Intent
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.visible
import com.taltezo.user.TaltezoApp
import com.taltezo.user.R
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import com.sinata.download.service.DownloadService
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class SettingActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_setting

    override fun initView() {
        setTitle("设置")
        tv_version.text = "V1.0"
        checkVersion(false)
    }

    /**
     * update chooses the behaviour: false only toggles new_version, while true also shows the
     * update prompt or the already-latest toast.
     */
    private fun checkVersion(update: Boolean) {
        HttpManager.getVersions(1).defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject?>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    data?.let {
                        // Versions are compared as strings against the hard-coded 1.0 also shown
                        // in tv_version. For example, "1.2" is greater because '2' follows '0' at
                        // the third character, while "1.0" gives zero and takes the else branch.
                        if (it.optString("versions").compareTo("1.0") > 0) {

                            new_version.visible()
                            if (update)
                                TipDialog().apply {
                                    arguments = bundleOf("msg" to "检查到新版本，是否立即更新？")
                                    setCallback(object : TipDialog.OnClickCallback {
                                        override fun onOk() {
                                            // Storage permission is asked for only once the user
                                            // accepts. The download starts only if permission is
                                            // granted; otherwise a toast explains the need.
                                            val rxPermissions = RxPermissions(this@SettingActivity)
                                            //请求权限
                                            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                .subscribe(object : io.reactivex.functions.Consumer<Boolean> {
                                                    override fun accept(granted: Boolean) {
                                                        //根据是否拥有权限，处理你的操作
                                                        if (granted) {
                                                            myToast("开始更新")
                                                            // it here is still the version response from the
                                                            // enclosing let, so the url comes from the same
                                                            // payload that was compared.
                                                            downLoadApk(it.optString("url"))
                                                        } else {
                                                            //拿不到权限，要求用户授予权限
                                                            myToast("需要文件读写权限")

                                                        }
                                                    }

                                                })
                                        }

                                        override fun onCancel() {
                                        }
                                    })
                                }.show(supportFragmentManager, "up")
                        } else {
                            new_version.gone()
                            if (update) {
                                myToast("当前已经是最新版本了")
                            }
                        }
                    }
                    // Dismissed after the let so that a null payload still closes any loading
                    // dialog.
                    dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                }
            })
    }

    override fun initClick() {
        tv_guide.setOnClickListener { startActivity<CalculateRuleActivity>() }
        tv_rule.setOnClickListener {
            // The loading dialog is shown before the request and dismissed in both onSuccess and
            // onError.
            showDialog()
            HttpManager.getAgreement(13).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject?>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            // The agreement's context field is passed as the page url, with type
                            // 1, to H5Activity.
                            startActivity<H5Activity>(
                                "title" to "平台协议",
                                "url" to it.optString("context"),
                                "type" to 1
                            )
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
        }
        tv_about.setOnClickListener {
            showDialog()
            // Same flow as the protocol entry, with a different agreement id and title.
            HttpManager.getAgreement(8).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject?>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            startActivity<H5Activity>(
                                "title" to "关于我们",
                                "url" to it.optString("context"),
                                "type" to 1
                            )
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
        }
        tv_update.setOnClickListener {
            checkVersion(true)
        }
        tv_logout.setOnClickListener {
            TipDialog().apply {
                arguments = bundleOf("msg" to "是否退出登录?", "ok" to "确定", "cancel" to "取消")
                setCallback(object : TipDialog.OnClickCallback {
                    override fun onOk() {
                        (application as TaltezoApp).exitToLogin()
                    }

                    override fun onCancel() {
                    }
                })
            }.show(supportFragmentManager, "tip")
        }
    }


    /**
     * 开启一个service 来下载
     */
    internal fun downLoadApk(url: String) {
        // The url and a type value of 3 reach DownloadService as intent extras.
        val apkIntent = Intent(this, DownloadService::class.java)
        apkIntent.putExtra("url", url)
        apkIntent.putExtra("type", 3)
        startService(apkIntent)
    }
}
