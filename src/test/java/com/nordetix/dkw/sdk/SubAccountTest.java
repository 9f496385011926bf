/*
 * Drives the login screen's sub-account list against the in-memory SdkServer. Each of the first
 * three tests sets up the SDK and creates a server account; the first two also log in, then work
 * the list's rows and footer, and check both the adapter's rows and the server's account.subs so
 * that screen and server agree. The rename window is also driven on its own through its callback.
 * The last test calls SubUserAdapter.removeListItemById directly, with no SDK setup or login.
 */
package com.nordetix.dkw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nordetix.dkw.sdk.adapter.SubUserAdapter;
import com.nordetix.dkw.sdk.bean.LoginBean;
import com.nordetix.dkw.sdk.view.DkwModifySubUserNicknameWindow;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.SdkServer;

/** Adding, renaming and deleting sub-accounts in the login screen. */
public class SubAccountTest extends SdkTestBase {

    private ListView subList() {
        return v("lv_sub_user");
    }

    private View row(int position, String child) {
        // getView with a null convertView builds a fresh row, so clicks on its children fire that
        // row's listeners rather than those of a view on screen.
        return find(subList().getAdapter().getView(position, null, subList()), child);
    }

    @Test
    public void addRenameAndDeleteSwitchTheFootAtFive() {
        initSdk();
        // Four nicknames are given here, so adding one more reaches five, where the footer label
        // switches from add to delete.
        SdkServer.Account account = account("13800000011", "pass123", "一号", "二号", "三号", "四号");
        loginTo(account.phone, account.password);
        assertEquals("添加小号", text("tv_add_or_del"));

        click("ll_sub_foot");
        assertTrue(shown("cl_add_sub_user"));
        // A single character is below the 2-10 character range that the toast states, so the count
        // stays at four.
        type("et_add_sub_user", "五");
        click("btn_add_sub_user");
        assertEquals("请输入2-10个字符的昵称", toast());
        // This nickname matches an existing sub-account, so it is refused as a duplicate.
        type("et_add_sub_user", "二号");
        click("btn_add_sub_user");
        assertEquals("不可以添加已有的小号昵称，请重新输入", toast());
        type("et_add_sub_user", "五号");
        click("btn_add_sub_user");
        // The add only shows after the server's reply, so this polls until the adapter holds five
        // rows.
        waitFor(() -> subList().getAdapter().getCount() == 5);
        assertTrue(shown("cl_sub_user"));
        assertEquals("删除小号", text("tv_add_or_del"));
        assertEquals(5, account.subs.size());

        // The edit icon of row 0 reopens the add panel for renaming; the asserts below check that
        // its button label has changed.
        row(0, "img_modify_nickname").performClick();
        assertTrue(shown("cl_add_sub_user"));
        assertEquals("确定", text("btn_add_sub_user"));
        type("et_add_sub_user", "改名号");
        click("btn_add_sub_user");
        // The rename reply comes later, so this waits for the success toast before reading the
        // adapter item and the server's record.
        waitFor(() -> "修改小号昵称成功".equals(toast()));
        assertEquals("改名号", ((LoginBean.DataBean.MainSubBean) subList().getAdapter().getItem(0)).getNickName());
        assertEquals("改名号", account.subs.get(0)[1]);

        click("ll_sub_foot");
        assertEquals(View.VISIBLE, row(1, "tv_delete_sub_user").getVisibility());
        // The id is read before deleting, because once the entry is removed, index 1 refers to a
        // different sub-account.
        String deleted = account.subs.get(1)[0];
        row(1, "tv_delete_sub_user").performClick();
        // idle lets the confirm fragment be added, so the lookup by tag "confirmDelete" finds it.
        idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("confirmDelete");
        find(confirm.getView(), "btn_confirm").performClick();
        waitFor(() -> subList().getAdapter().getCount() == 4);
        assertEquals("添加小号", text("tv_add_or_del"));
        assertEquals(4, account.subs.size());
        assertTrue(account.subs.stream().noneMatch(s -> s[0].equals(deleted)));
    }

    @Test
    public void cancellingTheDeleteKeepsTheSubAccount() {
        initSdk();
        SdkServer.Account account = account("13800000012", "pass123", "一号", "二号");
        loginTo(account.phone, account.password);
        // performClick runs the listener even though the delete label is not shown in add mode.
        row(0, "tv_delete_sub_user").performClick();
        idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("confirmDelete");
        // The dialog text names the first sub-account, which confirms that row 0 was chosen.
        assertTrue(((android.widget.TextView) find(confirm.getView(), "tv_confirm_delete")).getText().toString().contains("一号"));
        find(confirm.getView(), "btn_cancel").performClick();
        idle();
        assertEquals(2, subList().getAdapter().getCount());
        assertEquals(2, account.subs.size());
    }

    @Test
    public void theRenameWindowChecksTheNameAndRenames() {
        initSdk();
        SdkServer.Account account = account("13800000013", "pass123", "一号");
        // A one-element array lets the lambda store "ok:name" for the asserts below.
        final String[] result = new String[1];
        DkwModifySubUserNicknameWindow window = new DkwModifySubUserNicknameWindow(activity)
                .setsUserId(account.subs.get(0)[0])
                .setModifyCallback((ok, name) -> result[0] = ok + ":" + name);
        window.showWindow();
        idle();
        // The window is a PopupWindow, so Robolectric's application shadow returns the one shown
        // last.
        View content = org.robolectric.Shadows.shadowOf(application).getLatestPopupWindow().getContentView();
        find(content, "btn_modify_sub_nickname").performClick();
        assertEquals("修改的昵称不可为空", toast());
        ((EditText) find(content, "et_modify_sub_nickname")).setText("新名字");
        find(content, "btn_modify_sub_nickname").performClick();
        waitFor(() -> result[0] != null);
        assertEquals("true:新名字", result[0]);
        assertEquals("新名字", account.subs.get(0)[1]);
    }

    @Test
    public void removingAnIdLeavesTheEntriesAfterIt() {
        SubUserAdapter adapter = new SubUserAdapter(activity);
        List<LoginBean.DataBean.MainSubBean> list = new ArrayList<>();
        // Id "1" appears twice, so the asserts show that both matching entries go.
        for (String id : new String[]{"1", "1", "2", "3"}) {
            LoginBean.DataBean.MainSubBean sub = new LoginBean.DataBean.MainSubBean();
            sub.setSUserId(id);
            list.add(sub);
        }
        adapter.setSubBeanList(list);
        adapter.removeListItemById("1");
        // These asserts read the local list, so they rely on the adapter removing entries from the
        // same list object it was given.
        assertEquals(2, list.size());
        assertEquals("2", list.get(0).getSUserId());
        assertEquals("3", list.get(1).getSUserId());
    }
}
