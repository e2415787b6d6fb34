/*
 * Checks the native ad data-binding mapper both through DataBindingUtil and directly. Each of the
 * five item layouts must inflate to its own binding class, and a view carrying a layout's tag must
 * bind by that tag alone. A wrong or missing tag must throw. An unknown layout id gives null, and
 * so does an array of tagged views.
 */
package app.nativead.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.nativead.databinding.item.BigItemViewBinding
import app.nativead.databinding.item.LargeItemViewBinding
import app.nativead.databinding.item.MediumItemViewBinding
import app.nativead.databinding.item.SmallItemViewBinding
import app.nativead.databinding.item.TinyItemViewBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeAdDataBinderMapperTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun eachItemLayoutInflatesToItsBinding() {
        // Each item layout id is paired with the exact binding class it must produce; the class is
        // compared by equality, so a subclass would fail.
        val bindings = mapOf(
                LayoutResources.gnt_big_item_view to BigItemViewBinding::class.java,
                LayoutResources.gnt_large_item_view to LargeItemViewBinding::class.java,
                LayoutResources.gnt_medium_item_view to MediumItemViewBinding::class.java,
                LayoutResources.gnt_small_item_view to SmallItemViewBinding::class.java,
                LayoutResources.gnt_tiny_item_view to TinyItemViewBinding::class.java)
        for ((layoutId, type) in bindings) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context), layoutId, null, false)
            assertEquals(type, binding.javaClass)
        }
        // bind has no layout id to go on, so the small item's tag "layout/gnt_small_item_view_0"
        // alone must select SmallItemViewBinding for a plain FrameLayout.
        val tagged = FrameLayout(context).apply { tag = "layout/gnt_small_item_view_0" }
        assertTrue(DataBindingUtil.bind<ViewDataBinding>(tagged) is SmallItemViewBinding)
    }

    @Test
    fun wrongOrMissingTagIsRefusedAndUnknownLayoutGivesNull() {
        val mapper = NativeAdDataBinderMapper()
        // A view tagged for a layout that none of the item bindings know.
        val other = FrameLayout(context).apply { tag = "layout/other_0" }
        val wrong = assertThrows(IllegalArgumentException::class.java) {
            // The id is a valid item layout but the tag is not, so this call reaches the tag
            // check.
            mapper.getDataBinder(null, other, LayoutResources.gnt_big_item_view)
        }
        assertTrue(wrong.message!!.endsWith("Received: layout/other_0"))
        val untagged = View(context)
        // An untagged view throws, whether it is passed alone or inside an array.
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, untagged, LayoutResources.gnt_tiny_item_view) }
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, arrayOf(untagged), LayoutResources.gnt_tiny_item_view) }
        // This id matches none of the item layouts, and the result is null even though the tag is
        // wrong, which shows that the id is checked before the tag.
        assertNull(mapper.getDataBinder(null, other, 0x7f0c0000))
        // This array has a tag on its view and gives null, while the untagged array above throws,
        // so only a missing tag fails in the array form.
        assertNull(mapper.getDataBinder(null, arrayOf(other), LayoutResources.gnt_tiny_item_view))
    }
}
