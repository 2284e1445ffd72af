/*
 * INTERIM (issue 4): the player's messages tab until the alerts issue (5) brings the first commit's
 * com.syvolin.alertui.PlayerMessageFragment into the build; delete this file then. Written in
 * Kotlin only because javac's exclude of that path would drop a Java copy too. Empty panel.
 */
package com.syvolin.alertui

import com.syvolin.base.ui.BaseFragment

class PlayerMessageFragment : BaseFragment() {
    fun resume() {}

    fun selectMessageByTime(time: Long) {}

    companion object {
        @JvmStatic
        fun newInstance(uid: String?): PlayerMessageFragment = PlayerMessageFragment()
    }
}
