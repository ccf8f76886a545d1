// Stand-in for the phone's part of a run: starts MainActivity under Robolectric with the
// contacts-database stand-in registered, performs the steps given in -Dtaps (comma-separated: a
// button's label taps that button; grant or deny answers the pending permission request) and
// prints what the screen shows after the start and after each step. Tests share its code.
package stubs

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.ContactsContract
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ak.addcontacts.MainActivity
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Phone {
    lateinit var activity: MainActivity
    private var toastsShown = 0

    fun start(vararg granted: String, before: () -> Unit = {}): Phone {
        Robolectric.setupContentProvider(ContactsDatabase::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
        before()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return this
    }

    private val root
        get() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
            .getChildAt(0) as RootForTest

    private fun nodes(node: SemanticsNode = root.semanticsOwner.rootSemanticsNode): List<SemanticsNode> =
        listOf(node) + node.children.flatMap { nodes(it) }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")

    // The permissions of the request that waits for an answer, if any.
    val pending: Array<String>?
        get() = shadowOf(activity).peekNextStartedActivityForResult()?.intent
            ?.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)

    // Texts in order, buttons as [label] or [label (disabled)], then any new toast, dialog and request.
    fun screen(): List<String> = nodes().mapNotNull { node ->
        val text = node.text() ?: return@mapNotNull null
        when {
            SemanticsActions.OnClick !in node.config -> text
            SemanticsProperties.Disabled in node.config -> "[$text (disabled)]"
            else -> "[$text]"
        }
    } + listOfNotNull(
        ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > toastsShown }?.let { "toast: $it" },
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
            ?.let { "dialog: ${shadowOf(it).title} / ${shadowOf(it).message}" },
        pending?.let { "asking: ${it.joinToString()}" }
    )

    fun count() = screen().let { it[it.indexOf("当前联系人数量") + 1] }

    fun tap(label: String) {
        nodes().first { SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config && it.text() == label }
            .config[SemanticsActions.OnClick].action!!()
        settle()
    }

    fun answer(grant: Boolean) {
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (grant) shadowOf(activity.application).grantPermissions(*permissions)
        // Every permission in the request gets the same answer here, whereas on a real phone the
        // user answers each permission of a request separately.
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(permissions.size) { result }))
        settle()
    }

    // Runs the main looper and lays out until the screen stays the same for a while, so that work
    // on other threads and the list's rows have landed.
    @OptIn(ExperimentalComposeUiApi::class)
    fun settle() {
        var last = emptyList<String>()
        var unchanged = 0
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root.measureAndLayoutForTest()
            val now = screen()
            unchanged = if (now == last) unchanged + 1 else 0
            if (unchanged == 25) return
            last = now
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        start()
        show("start")
        System.getProperty("taps").orEmpty().split(",").filter { it.isNotBlank() }.forEach { step ->
            when (step) {
                "grant" -> answer(true)
                "deny" -> answer(false)
                else -> tap(step)
            }
            show(step)
        }
    }

    private fun show(step: String) {
        println("== $step\n" + screen().joinToString("\n"))
        toastsShown = ShadowToast.shownToastCount()
    }
}
