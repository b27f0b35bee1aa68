/*
 * Checks the message centre against TestServer for a new user who has ten placed-and-cancelled
 * orders. Main's Home tab, the Mine tab and the order screen are each opened to see the unread
 * icon. The test then walks the system list through paging and a delete, and the notice list
 * through opening a notice and a delete. Robolectric shadows report which resource each icon
 * drawable was built from, and that is how every badge state is read. Closing pause/resume cycles
 * make the screens fetch again, so the read icon can be checked at the end.
 */
package com.taltezo.user.profile

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.taltezo.user.*
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.mine.*
import com.taltezo.user.ui.trip.HomeFragment
import com.taltezo.user.ui.trip.MsgCenterActivity
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesTest : AppTest() {
    /**
     * Null when there is no drawable. Otherwise it gives the resource id Robolectric recorded when
     * the drawable was created, so icons can be compared with R.mipmap values.
     */
    private fun Drawable?.res() = this?.let { shadowOf(it).createdFromResId }
    /**
     * Mine's badge is the right-hand compound drawable (index 2 in left, top, right, bottom order)
     * of the first right button on its title bar.
     */
    private fun MineFragment.badge() = titleBar.getRightButton(0)!!.compoundDrawables[2].res()

    /**
     * The view holder exists only once the row is laid out, so the scroll has to settle before the
     * long press. Here a long press leads to the dialog tagged "del".
     */
    private fun RecyclerView.longPress(position: Int) {
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performLongClick()
    }

    // The unread badge on Home, Mine and the order screen; the system messages (two pages)
    // and the notices, a notice's page, deleting one of each; no badge once all is read.
    @Test
    fun unreadBadgesMessagePagesNoticesAndDeleting() {
        val userId = TestServer.newUser()
        // The welcome message plus two per order (placed, cancelled): 21 messages, one more than a page.
        repeat(10) { TestServer.post("control/cancel", "orderId" to placeOrder(userId)) }
        val main = openMain()
        val homeIcon = main.get().supportFragmentManager.fragments.first { it is HomeFragment }.view!!.v<ImageView>(R.id.iv_msg)
        // The icon changes only after the unread state is fetched, so the check polls instead of
        // asserting once.
        waitUntil { homeIcon.drawable.res() == R.mipmap.unread }
        tap(main.get().v(R.id.rb_mine))
        val mine = main.get().supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
        waitUntil { mine.badge() == R.mipmap.unread }
        val create = openOrderScreen()
        val createIcon = create.get().v<ImageView>(R.id.iv_msg)
        waitUntil { createIcon.drawable.res() == R.mipmap.unread }

        tap(homeIcon)
        val center = main.get().follow(MsgCenterActivity::class.java)
        fun list(system: Boolean) = center.supportFragmentManager.fragments
                .first { it is SystemFragment && it.arguments!!.getBoolean("isSystem") == system }
                .view!!.v<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout).mRecyclerView
        val messages = list(true)
        // 20 rows make one full page. The 21st row, the welcome message, arrives only with the
        // next page.
        waitUntil { messages.adapter?.itemCount == 20 }
        assertTrue(center.texts().contains("您从天安门到三里屯的订单：已取消"))
        // The second page comes through loadMoreAfterAFailure on the message-list endpoint. Only
        // after that does the count reach 21.
        loadMoreAfterAFailure(messages, "public/getMessageList")
        waitUntil { messages.adapter?.itemCount == 21 }
        // Row 20 is the last row, the welcome message, which the next assert finds on screen.
        messages.longPress(20)
        assertTrue(center.texts().contains("注册成功，祝您出行愉快！"))
        tap(center.dialog("del").v(R.id.tv_ok))
        waitUntil { messages.adapter?.itemCount == 20 }
        // Asks the server directly with size 50, which is more than the 20 that remain. One call
        // therefore returns every remaining type-1 message for this user and shows the delete
        // reached the server.
        val left = TestServer.post("api/public/getMessageList", "type" to 1, "objId" to userId, "size" to 50, "current" to 1, "languageId" to 1) as JSONArray
        assertEquals(20, left.length())
        assertTrue((0 until 20).none { left.getJSONObject(it).getString("title") == "欢迎加入" })

        tap(center.v(R.id.tv_notice))
        val notices = list(false)
        // Row 0 is tied to notice 2 on the server, as the URL check below shows.
        waitUntil { notices.adapter?.itemCount == 2 }
        assertTrue(center.texts().containsAll(listOf("平台公告", "节假日出行提示", "平台正式上线")))
        tap(notices.findViewHolderForAdapterPosition(0)!!.itemView)
        val page = center.follow(H5Activity::class.java)
        assertEquals("公告详情", page.title)
        assertEquals(serverRoot() + "page/notice/2", page.loadedUrl())
        notices.longPress(1)
        tap(center.dialog("del").v(R.id.tv_ok))
        waitUntil { notices.adapter?.itemCount == 1 }
        assertTrue(!center.texts().contains("平台正式上线"))

        // Pausing and resuming makes each screen read the unread state again. Everything has now
        // been viewed or deleted, so all three icons fall back to R.mipmap.message.
        main.pause().resume()
        create.pause().resume()
        waitUntil { homeIcon.drawable.res() == R.mipmap.message && createIcon.drawable.res() == R.mipmap.message }
        assertEquals(R.mipmap.message, mine.badge())
    }
}
