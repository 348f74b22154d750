/*
 * Shows a full-screen dialog for switching or adding accounts. It has two views: a card showing
 * one stored user with a drop-down list of stored users, or account and password fields. Around
 * them sit buttons for registration, guest, Facebook and Google login, and password recovery. The
 * init block builds every view, wires the click handlers, then picks the starting view from the
 * stored-user count and the "arg.user.name" argument. The flag loginEditViewVisibility and the
 * field mUser are shared state. The main login button reads the flag to choose between account
 * login and switching to mUser. selectItem, deletedItem and updateLoggedUserUI move between the
 * views and keep both values in step. Login work is handed to Plugin, and third-party results come
 * back through the AuthListener callbacks that initAuths registers.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytevo.lantian.vhaiw.Auth
import com.sytevo.lantian.vhaiw.AuthListener
import com.sytevo.lantian.vhaiw.SyteVo
import com.sytevo.lantian.vhaiw.KHLog
import com.sytevo.lantian.vhaiw.LTUser
import com.sytevo.lantian.vhaiw.R
import com.sytevo.lantian.vhaiw.ResourceHelper
import com.sytevo.lantian.vhaiw.YQConstants
import com.sytevo.lantian.vhaiw.ZRError
import com.sytevo.lantian.vhaiw.ptkj.Plugin
import com.sytevo.lantian.vhaiw.resourceloader.ImageLoader
import com.sytevo.lantian.vhaiw.ui.FormBase
import com.sytevo.lantian.vhaiw.ui.QWActivity

class ChangeUserForm(
    aActivity: QWActivity,
    aArgs: HashMap<String, Any>
) : FormBase(aActivity), YQConstants, AuthListener, LoggedUsersAdapter.UserSelectListener {
    /**
     * Account and password rows of the edit view. They are lateinit because the init block assigns
     * them only after the add-account footer listener that uses them is created; that listener
     * reads them at click time, so they are set by then.
     */
    private lateinit var mAccountEditTextLayout: RelativeLayout
    private lateinit var mPassWordEditTextLayout: RelativeLayout

    /**
     * True while the account and password fields are shown, false while the stored-user card is
     * shown. The main login button branches on it, and initLoginUI, initLoggedUsersUI, the footer
     * button, selectItem and updateLoggedUserUI keep it matched to whichever layouts are visible.
     */
    private var loginEditViewVisibility = false
    private val mLoggedUsersLayouyt: RelativeLayout
    /**
     * User shown on the card, taken from Plugin index 0 or from a list selection. The main button,
     * the name label and findPassword act on it; it stays null while only the edit view has been
     * used.
     */
    private var mUser: LTUser? = null
    /**
     * Drop-down of stored users, fed by listViewAdapter; it starts hidden and is toggled by the
     * arrows on the card and in the account field.
     */
    private val usersListView: ListView
    private val listviewFooter: RelativeLayout
    private val listViewAdapter: LoggedUsersAdapter
    private val mETUser: EditText
    private val mETPwd: EditText
    private val loginButton: Button
    private val facebookButton: Button
    private val googleButton: Button
    private val guestButton: Button
    /**
     * Arrow inside the account field that opens the stored-user list. It is hidden when no users
     * are stored and when selectItem switches back to the card.
     */
    private lateinit var mEtUserShowLoggedUsers: ImageView

    /**
     * Attaches the listener to every auth id SyteVo reports and initializes those not yet ready.
     * The activity is passed under three keys of one params map. A null listener returns at once.
     * The listener is added before the readiness check, so ready auths also get it. The loop stops
     * at the first initialize that returns false, so auths after it get neither the listener nor
     * initialization.
     */
    fun initAuths(activity: QWActivity?, listener: AuthListener?) {
        if (listener == null) return
        val hw: SyteVo = SyteVo.getInstance()
        val ids: Array<String> = hw.getAuthIds()
        val params = HashMap<String, Any?>()
        params["arg.fragment.activity"] = activity
        params["arg.activity"] = activity
        params["arg.context"] = activity
        var auth: Auth
        var isInit = true
        for (id in ids) {
            KHLog.info("mosdk:getAuth: $id")
            auth = hw.getAuth(id)!!
            auth.addListener(listener)
            if (auth.isReady) {
                continue
            } else {
                isInit = auth.initialize(params)
                if (!isInit) return
            }
        }
    }

    override fun onBackPressed() {
        val activity = activity
        // Does nothing when the activity reports it cannot go back, which matches the back button
        // being invisible in that case.
        if (!activity.canBack()) return
        activity.back()
    }

    public override fun onStop() {
        super.onStop()
        KHLog.info("LoginForm.onStop")
    }

    /**
     * A successful third-party login is handed straight to Plugin.switchToAuthUser, which takes
     * over the account switch.
     */
    override fun authLoginSuccess(auth: Auth?) {
        val plugin = Plugin.getPlugin()!!
        plugin.switchToAuthUser(activity, auth!!)
    }

    override fun authLoginFailure(auth: Auth?, error: ZRError?) {
        // Only Facebook and Google failures produce a statistics event; any other auth type is
        // ignored. authLoginCancelled sends the same events, so a cancel and a failure are counted
        // the same way.
        when (auth!!.getType()) {
            "auth.facebook" -> {
                SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            }
            "auth.google" -> {
                SyteVo.getInstance().sendCustomEventStatistics("gploginfail")
            }
            else -> {
            }
        }
    }

    override fun authLoginCancelled(auth: Auth?) {
        when (auth!!.getType()) {
            "auth.facebook" -> {
                SyteVo.getInstance().sendCustomEventStatistics("fbloginfail")
            }
            "auth.google" -> {
                SyteVo.getInstance().sendCustomEventStatistics("gploginfail")
            }
            else -> {
            }
        }
    }

    override fun authLogoutFailure(auth: Auth?, error: ZRError?) {}

    /**
     * A non-null auth is passed to Plugin.switchToAuthUser, as on login success; a null auth is
     * only logged.
     */
    override fun authLogoutSuccess(auth: Auth?) {
        val plugin = Plugin.getPlugin()
        if (auth != null) {
            plugin!!.switchToAuthUser(activity, auth)
            KHLog.info("authLoginSuccess: " + auth.getDisplayName())
        } else {
            KHLog.info("authLoginSuccess: aAuth == null")
        }
    }

    /**
     * Used by the portrait close button. It both dismisses the activity and calls Plugin.close,
     * whereas the landscape close button only dismisses.
     */
    private fun onClose() {
        this.activity.dismiss()
        val plugin = Plugin.getPlugin()!!
        plugin.close()
    }

    private fun onJoin() {
        // Opens RegisterForm with the phone content type.
        val args = HashMap<String, Any>()
        args["arg.content.type"] = FormContentType.Phone
        this.activity.state(RegisterForm::class.java, args, true)
    }

    /**
     * Needs a login listener registered on SyteVo. Without one the call is logged and dropped.
     */
    private fun login(aName: String, aPassword: String) {
        var hw: SyteVo = SyteVo.getInstance()
        val listener = hw.getLoginListener()
        if (listener == null) {
            KHLog.info("LoginForm.login: invalid listener")
            return
        }
        val plugin = Plugin.getPlugin()!!
        plugin.login(activity, aName, aPassword)
    }

    /**
     * Same listener guard as login; without a SyteVo login listener no guest login is started.
     */
    private fun onGuest() {
        var hw: SyteVo = SyteVo.getInstance()
        val listener = hw.getLoginListener()
        if (listener == null) {
            KHLog.info("LoginForm.guestLogin: invalid listener")
            return
        }
        val plugin = Plugin.getPlugin()!!
        plugin.guestLogin(activity)
    }

    init {
        //设置弹窗背景为透明
        window!!.setBackgroundDrawableResource(R.drawable.mosdk_form_ui_no_color_bg_shape)
        val context = getContext()
        setContentView(R.layout.sytevo_change_user_form_layout)
        //设置弹窗显示占满屏幕的100%
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // Read once here; the back button is made invisible rather than gone, so the layout keeps
        // its space.
        val canBack = aActivity.canBack()
        // Passing this form registers its AuthListener callbacks on the auths before any Facebook
        // or Google button can be tapped.
        initAuths(aActivity, this)
        val mBack = this.findViewById<ImageButton>(R.id.mosdk_id_back)
        val mosdkBackImage = ImageLoader.getBitmap(this.getContext(), "mosdk_platform_back")
        mBack.setImageBitmap(mosdkBackImage)
        mBack.visibility = (if (canBack) View.VISIBLE else View.INVISIBLE)
        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View) {
                onBackPressed()
            }
        })
        val closeImageButton: ImageButton
        // Portrait uses the top-right close button, which runs onClose. Landscape hides that
        // button and uses a centre close button whose click only dismisses the activity.
        if (isPORTRAIT()) {
            closeImageButton = this.findViewById(R.id.hawai_form_right_close_button)
            closeImageButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(pV: View) {
                    onClose()
                }
            })
            //右上角关闭按钮背景
            closeImageButton.setBackground(
                ImageLoader.getDrawable(
                    context,
                    "dl_v2_right_close_bg"
                )
            )
            closeImageButton.visibility = View.VISIBLE
        } else {
            closeImageButton = this.findViewById(R.id.hawai_form_right_close_button)
            closeImageButton.visibility = View.GONE

            //中间的关闭按钮图片
            val mCloseImage: ImageButton = this.findViewById(R.id.sytevo_close_button)
            mCloseImage.setBackground(
                ImageLoader.getDrawable(
                    this.getContext(),
                    "dl_v2_close_bg"
                )
            )
            mCloseImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(pV: View?) {
                    getActivity().dismiss()
                }
            })
        }


        val appContext: Context = context!!
        KHLog.info("LoginForm.<ApplicationInit>: package - " + appContext.packageName)
        var hw: SyteVo = SyteVo.getInstance()
        var plugin: Plugin? =
            Plugin.getPlugin()

        mLoggedUsersLayouyt =
            this.findViewById(R.id.mosdk_login_form_logined_user_bg)
        usersListView =
            findViewById(R.id.mosdk_login_form_logined_users_list_view)
        listviewFooter =
            LayoutInflater.from(context).inflate(
                R.layout.mosdk_login_form_logged_users_listview_footer_layout,
                null
            ) as RelativeLayout
        // The footer is added after the adapter is set, so the add-account button appears as the
        // list's last row below the stored users.
        listViewAdapter = LoggedUsersAdapter(usersListView, this, this.getContext())
        usersListView.setAdapter(listViewAdapter)
        usersListView.addFooterView(listviewFooter)
        val mShowUsersListImageViewButton: ImageView = this.findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
        // Card arrow: each tap flips the list between gone and visible and swaps the arrow image
        // to match. bringToFront keeps the opened list above the layouts that share its parent.
        mShowUsersListImageViewButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View) {
                //切换usersListView可见性
                if (usersListView.getVisibility() == View.VISIBLE) {
                    usersListView.setVisibility(View.GONE)
                    mShowUsersListImageViewButton.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_show_logged_users"
                        )
                    )
                } else {
                    usersListView.setVisibility(View.VISIBLE)
                    usersListView.bringToFront()
                    mShowUsersListImageViewButton.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_hide_logged_users"
                        )
                    )
                }
            }
        })

        val addButton =
            listviewFooter.findViewById<Button>(R.id.mosdk_login_form_logged_users_listview_footer_btn)
        addButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View) {
                val plugin: Plugin =
                    Plugin.getPlugin()!!
                // Up to five stored users the footer switches to the edit view and shows the field
                // arrow so the user can return to the list; at six or more it only shows the
                // account-limit toast. Example: count 5 passes, count 6 shows the toast.
                if (plugin.getUserCount() <= 5) {
                    mLoggedUsersLayouyt.setVisibility(View.GONE)
                    usersListView.setVisibility(View.GONE)
                    mAccountEditTextLayout.setVisibility(View.VISIBLE)
                    mAccountEditTextLayout.bringToFront()
                    mPassWordEditTextLayout.setVisibility(View.VISIBLE)
                    mPassWordEditTextLayout.bringToFront()
                    loginEditViewVisibility = true;
                    mEtUserShowLoggedUsers.setVisibility(View.VISIBLE)
                    mEtUserShowLoggedUsers.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_show_logged_users"
                        )
                    )
                } else {
                    ResourceHelper.showToast(
                        context,
                        ResourceHelper.getString(context, "mosdk_str_i_acc_num_limit"))
                }

            }
        })
        //这里需要获取到几个 账号编辑区域 用于切换之用
        mAccountEditTextLayout = this.findViewById(R.id.mosdk_et_user_bg)
        mPassWordEditTextLayout = this.findViewById(R.id.mosdk_et_pwd_bg)

        //绑定界面从上至下的提示图标
        val mTipAccount = this.findViewById<ImageView>(R.id.sytevo_form_bind_account_tip)
        mTipAccount!!.setImageBitmap(ImageLoader.getBitmap(context, "dl_v2_icon_tip_account"))
        val mTipPassword1 = this.findViewById<ImageView>(R.id.sytevo_form_bind_password1_tip)
        mTipPassword1!!.setImageBitmap(ImageLoader.getBitmap(context, "dl_v2_icon_tip_pw"))
        // The count drives two things below: whether the account-field arrow is visible and
        // whether the form starts in the edit view or on the card.
        val userCount: Int = plugin!!.getUserCount()//已登录账号数量
        mETUser = findViewById<EditText>(
            ResourceHelper.getResourceId(context, "mosdk_et_user")
        )
        mEtUserShowLoggedUsers = this.findViewById(R.id.mosdk_login_form_et_user_show_users_list_imageview)
        mEtUserShowLoggedUsers.setVisibility(if (userCount == 0) View.INVISIBLE else View.VISIBLE)
        // Same toggle as the card arrow, but changes this arrow's own image, so each arrow tracks
        // only its own clicks.
        mEtUserShowLoggedUsers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View) {
                //切换usersListView可见性
                if (usersListView.getVisibility() == View.VISIBLE) {
                    usersListView.setVisibility(View.GONE)
                    mEtUserShowLoggedUsers.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_show_logged_users"
                        )
                    )
                } else {
                    usersListView.setVisibility(View.VISIBLE)
                    usersListView.bringToFront()
                    mEtUserShowLoggedUsers.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_hide_logged_users"
                        )
                    )
                }
            }
        })
        mETPwd = findViewById<EditText>(
            ResourceHelper.getResourceId(context, "mosdk_et_pwd")
        )
        // Starts masked. Setting the default typeface keeps the masked field in the same font as
        // the plain text state.
        mETPwd.setInputType(
            InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
        )
        mETPwd.setTypeface(Typeface.DEFAULT)
        var visImage: ImageButton = this.findViewById(R.id.mosdk_et_pwd_imge_pw_visibility)
        visImage.setImageBitmap(
            ImageLoader.getBitmap(
                this@ChangeUserForm.getContext(),
                "mosdk_login_form_hide_password"
            )
        )
        visImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View) {
                // A field whose type is not plain text is treated as masked: the tap unmasks it
                // and shows the "show" icon. Otherwise it masks again, resets the typeface and
                // shows the "hide" icon.
                if (InputType.TYPE_CLASS_TEXT != mETPwd.getInputType()) {
                    mETPwd.setInputType(InputType.TYPE_CLASS_TEXT)
                    visImage.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_show_password"
                        )
                    )
                } else {
                    mETPwd.setInputType(
                        InputType.TYPE_CLASS_TEXT or
                                InputType.TYPE_TEXT_VARIATION_PASSWORD
                    )
                    mETPwd.setTypeface(Typeface.DEFAULT)
                    visImage.setImageBitmap(
                        ImageLoader.getBitmap(
                            this@ChangeUserForm.getActivity(),
                            "mosdk_login_form_hide_password"
                        )
                    )
                }
            }
        })
        //这里是用于判断界面是否显示账号列表还是 编辑界面
        // A username in the args forces the edit view even when saved users exist. This call must
        // stay after the three layouts and mEtUserShowLoggedUsers are assigned, because both
        // branches touch them.
        if (userCount == 0 || aArgs["arg.user.name"] != null) {
            loginEditViewVisibility = true;
            initLoginUI(aArgs)
        } else {
            loginEditViewVisibility = false
            initLoggedUsersUI()
        }

        val mRegister = this.findViewById<Button>(
            ResourceHelper.getResourceId(context, "mosdk_id_join")
        )
        mRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View?) {
                onJoin()
                SyteVo.getInstance().sendCustomEventStatistics("signup")
            }
        })

        val mMorlia = this.findViewById<Button>(
            ResourceHelper.getResourceId(context, "mosdk_id_login")
        )
        mMorlia.setBackground(ImageLoader.getDrawable(context, "dl_v2_button_bg_blue_small"))
        mMorlia.setEnabled(true)
        mMorlia.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View?) {
                // In the edit view the typed account is validated and logged in; on the card the
                // stored mUser is switched to directly, and a null mUser is only logged.
                if (loginEditViewVisibility) {
                    morliaAccountLogin(context!!)
                } else {
                    if (mUser == null) {
                        KHLog.error("mosdk: tokenLogin currentUser == null")
                        return
                    }
                    val plugin = Plugin.getPlugin()!!
                    plugin.switchToUser(activity, mUser!!)
                }
            }
        })
        loginButton = mMorlia

        val loginFacebook = this.findViewById<Button>(R.id.mosdk_id_facebook_login_btn)
        loginFacebook!!.setEnabled(true)
        loginFacebook.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View?) {
                loginWithFacebook(aActivity)
                SyteVo.getInstance().sendCustomEventStatistics("fblogin")
            }

        })
        facebookButton = loginFacebook


        // One listener serves both the Google button and its background layout, so a tap on either
        // area starts the same login and statistics event.
        var loginGoogleClick = object : View.OnClickListener {
            override fun onClick(pV: View?) {
                loginWithGoogle(aActivity)
                SyteVo.getInstance().sendCustomEventStatistics("gplogin")
            }
        }
        this.findViewById<RelativeLayout>(R.id.mosdk_id_google_login_btn_bg)
            .setOnClickListener(loginGoogleClick)

        val loginGoogle = this.findViewById<Button>(R.id.mosdk_id_google_login_btn)
        loginGoogle!!.setEnabled(true)
        loginGoogle.setOnClickListener(loginGoogleClick)
        googleButton = loginGoogle

        val loginTourist = this.findViewById<Button>(
            ResourceHelper.getResourceId(context, "mosdk_id_guest")
        )
        loginTourist!!.setBackground(ImageLoader.getDrawable(context, "dl_v2_button_bg_red_small"))
        loginTourist.setEnabled(true)
        loginTourist.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View?) {
                onGuest()
                SyteVo.getInstance().sendCustomEventStatistics("guestlogin")
            }
        })
        guestButton = loginTourist

        val findPwButton = this.findViewById<Button>(R.id.mosdk_id_find_password_btn)
        findPwButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View?) {
                findPassword()
            }
        })

        // Only the exact value "N" hides the find-password button; a missing value or any other
        // string shows it.
        val findPwVisibility: String? = hw.getValue("mosdk_login_page_find_pw_btn_visible")
        if (findPwVisibility != null && "N" == findPwVisibility) {
            findPwButton.visibility = View.INVISIBLE
        } else {
            findPwButton.visibility = View.VISIBLE
        }
        hw.sendCustomEventStatistics("login SDK")
    }

    private fun initLoginUI(aArgs: HashMap<String, Any>) {
        val userNameArg = aArgs["arg.user.name"]
        // A missing or non-String argument becomes an empty string, and the field is then left as
        // the layout provides it.
        val userName = if (userNameArg is String) userNameArg else ""

        val context = getContext()
        // The card is set invisible, not gone; the account and password rows are brought to the
        // front so they draw above it.
        mLoggedUsersLayouyt.setVisibility(View.INVISIBLE)
        mAccountEditTextLayout.setVisibility(View.VISIBLE)
        mAccountEditTextLayout.bringToFront()
        mPassWordEditTextLayout.setVisibility(View.VISIBLE)
        mPassWordEditTextLayout.bringToFront()
        val userEditText = findViewById<EditText>(
            ResourceHelper.getResourceId(context, "mosdk_et_user")
        )
        if (userName.length != 0) {
            userEditText.setText(userName)
        }
    }

    private fun initLoggedUsersUI() {
        mAccountEditTextLayout.setVisibility(View.INVISIBLE)
        mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
        mLoggedUsersLayouyt.setVisibility(View.VISIBLE)
        mLoggedUsersLayouyt.bringToFront()
        // The drop-down always starts closed on the card, even if it was open before.
        usersListView.setVisibility(View.GONE)
        val context = getContext()
        val plugin: Plugin = Plugin.getPlugin()!!
        // Index 0 is the user shown first; mUser is set here so the main button and the name label
        // act on the same user.
        val user: LTUser? = plugin.getUser(0)
        mUser = user
        val userIamgeView = mLoggedUsersLayouyt.findViewById<ImageView>(R.id.mosdk_login_form_logined_user_item_tip_image)


        userIamgeView.setImageBitmap(ImageLoader.getBitmap(getContext(), "mosdk_login_form_facebook_tip"))



        // Relies on at least one stored user, which the caller ensures through userCount. A quick
        // account that is neither Facebook nor Google keeps the Facebook tip set above.
        if (user!!.isGuestAccount()) { //游客
            userIamgeView.setImageDrawable(
                ResourceHelper.getDrawable(
                    context,
                    "mosdk_login_form_logged_user_avatar"
                )
            )
        } else if (user.isQuickAccount()) { //快速登录账号
            if (user.isFacebookBound()) {//facebook账号
                userIamgeView.setImageDrawable(
                    ResourceHelper.getDrawable(
                        context,
                        "mosdk_login_form_facebook_tip"
                    )
                )
            } else if (user.isGoogleAccount()) {
                userIamgeView.setImageDrawable(
                    ResourceHelper.getDrawable(
                        context,
                        "mosdk_login_form_google_tip"
                    )
                )
            }
        } else { //默认头像
            userIamgeView.setImageDrawable(
                ResourceHelper.getDrawable(
                    context,
                    "mosdk_login_form_logged_user_avatar"
                )
            )
        }


        val userName = mLoggedUsersLayouyt.findViewById<TextView>(
            R.id.mosdk_login_form_logined_user_item_account_textview
        )
        userName.setText(ResourceHelper.getUserDisplayName(getContext(), user))

        // Uses the current mUser, which select and delete update. The count check skips the
        // switch once every stored user has been removed.
        userName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(pV: View?) {
                // With no stored users left the tap is ignored, even if mUser still holds a user.
                if (1 > plugin.getUserCount()) {
                    return
                }
                val user = mUser
                if (null == user) {
                    return
                }
                plugin.switchToUser(this@ChangeUserForm.getActivity(), user)
            }

        })
    }

    /**
     * Redraws the card for the current mUser and closes the list. It is used after a selection and
     * after the shown user was deleted, so mUser must already hold the new user. A null mUser
     * leaves the card untouched. Avatars follow the same rules as initLoggedUsersUI, except that
     * no Facebook tip is set first.
     */
    private fun changeUserAccount() {
        val user = mUser
        if (null == user) {
            return
        }
        val context = getContext()
        //渠道用户，tip头像
        val userIamgeView = findViewById<ImageView>(R.id.mosdk_login_form_logined_user_item_tip_image)
        if (user.isGuestAccount()) { //游客
            userIamgeView.setImageDrawable(ResourceHelper.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        } else if (user.isQuickAccount()) { //快速登录账号
            if (user.isFacebookBound()) {
                userIamgeView.setImageDrawable(ResourceHelper.getDrawable(context, "mosdk_login_form_facebook_tip"))
            } else if (user.isGoogleAccount()) {
                userIamgeView.setImageDrawable(ResourceHelper.getDrawable(context, "mosdk_login_form_google_tip"))
            }
        } else { //默认头像
            userIamgeView.setImageDrawable(ResourceHelper.getDrawable(context, "mosdk_login_form_logged_user_avatar"))
        }

        val userName = findViewById<TextView>(
            R.id.mosdk_login_form_logined_user_item_account_textview
        )
        userName.setText(ResourceHelper.getUserDisplayName(getContext(), this.mUser))
        usersListView.setVisibility(View.GONE)
        // The card arrow is reset to its "show" image because the list is closed just above.
        val mShowUsersListImageViewButton = this.findViewById<ImageView>(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
        mShowUsersListImageViewButton.setImageBitmap(
            ImageLoader.getBitmap(
                this.getContext(),
                "mosdk_login_form_show_logged_users"
            )
        )
    }

    private fun morliaAccountLogin(aContext: Context) {
        // Trims characters at or below a space from both ends. beg moves forward until the first
        // visible character, then end moves back until the last one. Example: "  ab " gives beg 2
        // and end 3, so user is "ab". An all-blank or empty input ends with beg past end and
        // yields an empty string, which hits the empty-account message.
        val typedAccount: CharSequence = mETUser.getText().toString()
        val size: Int = typedAccount.length
        var beg: Int = 0
        var end: Int = size - 1
        var foundContent: Boolean = false
        while (beg <= end) {
            val idx: Int = if (!foundContent) beg else end
            val ch: Char = typedAccount[idx]
            val isBlank: Boolean = ch <= ' '
            if (!foundContent) {
                if (!isBlank) foundContent = true else beg++
            } else {
                if (!isBlank) break else end--
            }
        }
        val user = typedAccount.subSequence(beg, end + 1).toString()
        val password: String = mETPwd.getText().toString()
        // Checks run in order and stop at the first failure: empty account, invalid account, empty
        // password, invalid password. The first two focus the account field; the empty-password
        // case focuses the password field.
        if (0 == user.length) {
            mETUser.requestFocus()
            ResourceHelper.showMessage(aContext, "mosdk_str_i_acc_empty")
        } else if (!ResourceHelper.isValidAccount(user)) {
            mETUser.requestFocus()
            ResourceHelper.showMessage(aContext, "mosdk_str_i_invalid_acc")
        }else if (0 == password.length) {
            mETPwd.requestFocus()
            ResourceHelper.showMessage(aContext, "mosdk_str_i_pwd_empty")
        } else {
            // The validity check runs on the typed password. Login receives the value returned by
            // encryptPassword.
            val encryptedPassword =
                ResourceHelper.encryptPassword(password)
            if (!ResourceHelper.isValidPassword(password)) {
                ResourceHelper.showMessage(aContext, "mosdk_str_i_acc_or_pwd_error")
            } else {
                //登录
                login(user, encryptedPassword)
            }
        }
    }


    private fun loginWithFacebook(aActivity: QWActivity) {
        val id = "auth.facebook"
        val hw: SyteVo = SyteVo.getInstance()
        // The auth is looked up again on each tap, and a null result is passed on to
        // Plugin.loginWithAuth unchanged.
        val auth: Auth? = hw.getAuth(id)
        val plugin = Plugin.getPlugin()!!
        plugin.loginWithAuth(aActivity, auth)
    }

    private fun loginWithGoogle(aActivity: QWActivity) {
        val id = "auth.google"
        val hw: SyteVo = SyteVo.getInstance()
        val auth: Auth? = hw.getAuth(id)
        val plugin = Plugin.getPlugin()!!
        plugin.loginWithAuth(aActivity, auth)
    }

    private fun findPassword() {
        val user: LTUser? = mUser
        // Password recovery needs a card user; in the edit view, where mUser may be null, the tap
        // is only logged.
        if (user != null) {
            val params: HashMap<String, Any> = HashMap<String, Any>()
            params["arg.user"] = user
            params["arg.content.type"] = FormContentType.Phone
            this.activity.state(GetCheckCodeForm::class.java, params, true)
        } else {
            KHLog.info("invalid user")
        }
    }

    private fun bindMorliaAccount() {
        val user: LTUser? = mUser
        if (user != null) {
            // Opens the bind form only for a third-party account; other accounts and a null mUser
            // do nothing.
            if (user.isThirdAccount()) {
                val params= HashMap<String, Any>()
                params["arg.user"] = user
                params["arg.content.type"] = FormContentType.Phone
                this.activity.state(BindFrom::class.java, params, true)
            }
        }
    }

    /**
     * When the deleted user is the one on the card, the card reloads from index 0. Otherwise,
     * also in the edit view where mUser is null, only the list arrow is reset.
     */
    override fun deletedItem(item: Int, deletedUser: LTUser?) {
        val cardUserId = mUser?.getID()
        // Requires a non-null deletedUser from the adapter.
        val deletedUserId = deletedUser!!.getID()
        if (cardUserId == deletedUserId) {
            updateLoggedUserUI()
        } else {
            val mShowUsersListImageViewButton: ImageView =
                this.findViewById(R.id.mosdk_login_form_logined_user_show_users_list_imageview)
            mShowUsersListImageViewButton.setImageBitmap(
                ImageLoader.getBitmap(
                    this.getActivity(),
                    "mosdk_login_form_show_logged_users"
                )
            )
        }
    }

    override fun selectItem(item: Int, selectUser: LTUser?) {
        // The plugin's current user is updated first, and the adapter refreshed so the list
        // reflects the new selection before it is hidden.
        val plugin = Plugin.getPlugin()!!
        plugin.setCurrentUser(this.getContext(), selectUser)
        listViewAdapter.notifyDataSetChanged()
        usersListView.setVisibility(View.GONE)
        // Must be set before changeUserAccount, which redraws the card from mUser.
        mUser = selectUser
        // When the selection is made from the edit view, the form returns to the card: it shows
        // the card, hides both input rows and the field arrow, and clears the flag.
        if (loginEditViewVisibility) { //当前显示账号编辑界面时切换回已登录账号界面
            mLoggedUsersLayouyt.setVisibility(View.VISIBLE)
            mLoggedUsersLayouyt.bringToFront()
            mAccountEditTextLayout.setVisibility(View.INVISIBLE)
            mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
            mEtUserShowLoggedUsers.setVisibility(View.INVISIBLE)
            loginEditViewVisibility = false;
        }
        changeUserAccount()

    }

    /**
     * 删除已登录账号后，根据剩余账号切换到登录输入界面或账号列表界面
     */
    private fun updateLoggedUserUI() {
        val plugin: Plugin =
            Plugin.getPlugin()!!
        // After a deletion the card falls back to whichever user is now at index 0. If none
        // remain, the form switches to the edit view and sets the flag so the main button does
        // account login.
        this.mUser = plugin.getUser(0)
        if (this.mUser == null) { //列表中已没有账号时显示登录输入界面
            //界面切换到登录界面

            mLoggedUsersLayouyt.setVisibility(View.INVISIBLE)
            mPassWordEditTextLayout.setVisibility(View.VISIBLE)
            mAccountEditTextLayout.setVisibility(View.VISIBLE)
            mPassWordEditTextLayout.bringToFront()
            mAccountEditTextLayout.bringToFront()

            loginEditViewVisibility = true;
        } else {
            mPassWordEditTextLayout.setVisibility(View.INVISIBLE)
            mAccountEditTextLayout.setVisibility(View.INVISIBLE)
            mLoggedUsersLayouyt.setVisibility(View.VISIBLE)
            mLoggedUsersLayouyt.bringToFront()
            loginEditViewVisibility = false;
            changeUserAccount()
        }
    }

    /**
     * Sets all four login buttons back to enabled, the same state the init block gives them.
     */
    fun setAllBtnSendersEnable() {
        guestButton.isEnabled = true
        facebookButton.isEnabled = true
        googleButton.isEnabled = true
        loginButton.isEnabled = true
    }

}
