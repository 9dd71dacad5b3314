/*
 * Drives MainActivity the way the tests need. It runs frames on Robolectric's paused main looper
 * and reads the unmerged Compose semantics tree of every Compose root in the window. From that
 * tree it finds nodes by exact text or description and invokes their semantics actions. Every
 * action runs a few frames afterwards, and waitUntil repeats frames until a condition holds or 10
 * seconds pass, so tests seldom need fixed waits.
 */
package com.cyrerel.app

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity as the launcher would and works its screen as a user would: nodes are found
 * by the text or description that Compose shows, and acted on through their semantics actions.
 */
class Screen {
    /**
     * setup() takes the activity through create, start and resume, so the screen is live once the
     * constructor returns.
     */
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * The controller holds the activity, so this always returns the one it built.
     */
    val activity: MainActivity get() = controller.get()

    /**
     * Lets the main thread run for a frame, so replies from the server land and Compose recomposes,
     * then measures and lays out the Compose roots, as Compose's own test rule does.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun frame() {
        // The short real sleep lets replies on other threads arrive before the looper is run.
        Thread.sleep(5)
        // Advances the paused main looper by 16 ms and runs whatever falls due, including
        // Compose's frame callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        views(activity.window.decorView).filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }
    }

    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The deadline is checked before each frame, and the failure lists every text on
            // screen; with the default 10,000 ms a condition is retried for roughly ten seconds.
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; the screen shows ${texts()}" }
            frame()
        }
        // A few extra frames let the change that made the condition true finish laying out.
        repeat(3) { frame() }
    }

    fun nodes(): List<SemanticsNode> {
        val roots = views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
        // Uses the unmerged tree, so each Text inside a button or row is its own node and can be
        // matched alone.
        return roots.flatMap { flatten(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flatten(it) }

    fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    fun SemanticsNode.description(): String = config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() ?: ""

    /**
     * The order follows the semantics tree, which tests rely on when they compare positions with
     * indexOf.
     */
    fun texts(): List<String> = nodes().map { it.text() + it.description() }.filter { it.isNotEmpty() }

    /**
     * Only exact matches count: "评论 1" does not match "评论".
     */
    fun find(label: String): SemanticsNode? = nodes().firstOrNull { it.text() == label || it.description() == label }

    fun has(label: String): Boolean = find(label) != null

    fun waitFor(label: String) = waitUntil(label) { has(label) }

    private fun clickable(node: SemanticsNode): SemanticsNode? {
        var target: SemanticsNode? = node
        // Walks up the parents until one has a click action, so a Text inside a clickable card
        // resolves to the card.
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) target = target.parent
        return target
    }

    /** Clicks the first labelled node that is clickable or held by a clickable node. */
    fun click(label: String) {
        var target: SemanticsNode? = null
        waitUntil("something clickable labelled $label") {
            // Takes the first matching node that has a clickable node above it, skipping matches
            // with none.
            target = nodes().filter { it.text() == label || it.description() == label }.firstNotNullOfOrNull(::clickable)
            target != null
        }
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
        repeat(3) { frame() }
    }

    /** Presses the keyboard's action key (search, send, …) in the focused field. */
    fun pressImeAction() {
        nodes().first { it.config.getOrNull(SemanticsActions.OnImeAction) != null }
            .config[SemanticsActions.OnImeAction].action!!.invoke()
        repeat(3) { frame() }
    }

    /** Scrolls the first scrollable list to the item at the index. */
    fun scrollTo(index: Int) {
        // Only the first node with ScrollToIndex is used, so on screens with several lists it is
        // whichever comes first in tree order.
        val list = nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        // Throws when the list does not hold the index; tests count on this to show that paging
        // stopped.
        list.config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
        repeat(5) { frame() }
    }

    /** Scrolls to the item at the index as soon as the list holds it, and waits for the label there. */
    fun scrollUntil(index: Int, label: String) = waitUntil(label) { runCatching { scrollTo(index) }.isSuccess && has(label) }

    /** Drags a finger down the screen from its upper part, as a pull-to-refresh does. */
    fun swipeDown() {
        val view = views(activity.window.decorView).first { it is ViewRootForTest }
        val x = view.width / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float, step: Int) {
            // Events are spaced 16 ms apart from one down time, as one gesture.
            val event = MotionEvent.obtain(start, start + step * 16L, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            frame()
        }
        touch(MotionEvent.ACTION_DOWN, view.height * 0.2f, 0)
        // The finger moves from 20% to 80% of the height in 20 steps of 3%: 0.2 + 20 × 0.03 = 0.8.
        for (step in 1..20) touch(MotionEvent.ACTION_MOVE, view.height * (0.2f + step * 0.03f), step)
        touch(MotionEvent.ACTION_UP, view.height * 0.8f, 21)
    }

    /** Types into the text field whose label or current text is the given one. */
    fun type(field: String, value: String) {
        // A field matches by its own text, by a label held in its children, or by its current
        // content, so a field can be found by its placeholder or by what was typed into it.
        val node = nodes().first { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (n.text() == field || flatten(n).any { it.text() == field } || n.config.getOrNull(SemanticsProperties.EditableText)?.text == field)
        }
        // SetText replaces the field's whole content; it does not append.
        node.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        repeat(3) { frame() }
    }
}
