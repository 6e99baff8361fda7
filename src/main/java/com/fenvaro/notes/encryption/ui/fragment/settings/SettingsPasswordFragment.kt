/*
 * Shows which password types are enabled and sends taps to the matching action. onViewCreated
 * reads the pattern and PIN flags once. The change menu is visible when either flag is true, and
 * each check image shows the selected drawable or DrawableUtils' unchecked drawable. Taps on the
 * pattern, PIN and change-password rows launch their actions in lifecycleScope, passing this
 * fragment. The change-email row starts SendVerifyEmailActivity. The images and menu are not
 * refreshed after these actions unless the view is created again.
 */
package com.fenvaro.notes.encryption.ui.fragment.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import co.video.videoplayer.R
import com.fenvaro.notes.encryption.ui.activity.SendVerifyEmailActivity
import co.video.videoplayer.databinding.SettingsPasswordBinding
import kotlinx.coroutines.launch
import com.fenvaro.notes.encryption.prefs.EncryptionPrefs
import com.fenvaro.notes.encryption.utils.DrawableUtils

/**
 * 设置密码的Fragment
 *
 */
class SettingsPasswordFragment : Fragment(), View.OnClickListener {
    /**
     * Inflated lazily from the fragment's layoutInflater, so the inflater passed to onCreateView
     * is unused.
     */
    private val binding by lazy { SettingsPasswordBinding.inflate(layoutInflater) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With both flags false, the change menu is hidden, so change-password and change-email
        // are only reachable once a pattern or PIN is set.
        binding.changeMenuLayout.visibility =
            if (EncryptionPrefs.sharedPreferences.getBoolean("enable_pattern_unlock", false) ||
                EncryptionPrefs.sharedPreferences.getBoolean("enable_pin_unlock", false)) View.VISIBLE else View.GONE
        binding.patternCheckImage.setImageDrawable(
            if (EncryptionPrefs.sharedPreferences.getBoolean("enable_pattern_unlock", false)) {
                requireContext().getDrawable(R.drawable.ic_encryption_checkbox_selected)
            } else {
                DrawableUtils.getUncheckedDrawable(requireContext())
            }
        )
        binding.pinCheckImage.setImageDrawable(
            if (EncryptionPrefs.sharedPreferences.getBoolean("enable_pin_unlock", false)) {
                requireContext().getDrawable(R.drawable.ic_encryption_checkbox_selected)
            } else {
                DrawableUtils.getUncheckedDrawable(requireContext())
            }
        )

        binding.patternPasswordLayout.setOnClickListener(this)
        binding.changeEmailLayout.setOnClickListener(this)
        binding.changePasswordLayout.setOnClickListener(this)
        binding.pinPasswordLayout.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.pattern_password_layout -> {   // 图案密码
                // lifecycleScope runs on the main thread and is tied to the fragment's lifecycle,
                // not the view's, so the action is cancelled only when the fragment itself is
                // destroyed.
                lifecycleScope.launch {
                    patternPasswordAction(this@SettingsPasswordFragment)
                }
            }
            R.id.pin_password_layout -> {      // pin密码
                lifecycleScope.launch {
                    pinPasswordAction(this@SettingsPasswordFragment)
                }
            }
            R.id.change_password_layout -> {    // 修改密码
                lifecycleScope.launch {
                    changePasswordAction(this@SettingsPasswordFragment)
                }
            }
            R.id.change_email_layout -> {      // 修改邮箱地址
                val context = requireContext()
                val intent = Intent(context, SendVerifyEmailActivity::class.java)
                // The page type extra marks this launch for updating the email.
                intent.putExtra("intent_key_page_type", "page_type_update_email")
                // Started from the fragment's context with no result expected.
                context.startActivity(intent)
            }
        }
    }
}
