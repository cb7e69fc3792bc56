/*
 * A horizontal toolbar view that inflates its layout in init and then applies styled attributes
 * for the title, an optional back-arrow navigation icon and the background color. Callers attach
 * the navigation click handler with setNavigationAction. They fill the buttons container through a
 * builder: buttons clears the shared buttonsList, runs the block so each button call appends a
 * configured Button, then inflates one ImageView per entry in declaration order.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.drabenex.xmediator.core.R

class X3MToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private val buttonsList = mutableListOf<Button>()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Inflation must come first because readCustomAttributes looks up the title and
        // navigationButton views inside this layout.
        inflate(context, R.layout.com_weldedor_layout_toolbar, this)
        readCustomAttributes(attrs, defStyleRes)
    }

    fun setNavigationAction(action: () -> Unit) {
        findViewById<ImageView>(R.id.navigationButton).setOnClickListener {
            action()
        }
    }

    private fun readCustomAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Passing 0 as the style attribute means only defStyleRes supplies default values.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.X3MToolbar, 0, defStyle)
        typedArray.getString(R.styleable.X3MToolbar_title)?.let {
            val textView = findViewById<TextView>(R.id.title)
            textView.text = it
        }

        // With the default false, the navigation icon stays as the layout defines it.
        val asArrow = typedArray.getBoolean(R.styleable.X3MToolbar_showNavigationAsArrow, false)
        if (asArrow) {
            findViewById<ImageView>(R.id.navigationButton).apply {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.com_weldedor_drawable_baseline_arrow_back))
                visibility = View.VISIBLE
            }
        }

        // A color of 0 counts as unset, so an explicit transparent color is ignored and the
        // layout's background stays.
        val toolbarBackgroundColor = typedArray.getColor(R.styleable.X3MToolbar_color, 0)
        if (toolbarBackgroundColor != 0) {
            setBackgroundColor(toolbarBackgroundColor)
        }

        typedArray.recycle()
    }

    fun buttons(buttons: Buttons.() -> Unit) {
        val parentLayout = findViewById<LinearLayout>(R.id.buttonsContainer)
        // Clearing first means only buttons declared in this call are inflated from the list.
        buttonsList.clear()
        Buttons().buttons()
        buttonsList.forEach { button ->
            val imageView = LayoutInflater.from(context)
                .inflate(R.layout.com_weldedor_layout_toolbar_button, parentLayout, false) as ImageView

            with(imageView) {
                // A null field skips its setter, keeping the defaults from the inflated button
                // layout.
                button.id?.let { id = it }
                button.icon?.let { setImageResource(it) }
                // The field holds a string resource id, resolved to text here.
                button.contentDescription?.let { contentDescription = context.getString(it) }
                setOnClickListener {
                    button.action()
                }
            }
            parentLayout.addView(imageView)
        }
    }

    inner class Buttons {
        fun button(buttonBuilder: Button.() -> Unit) {
            buttonsList.add(Button().apply(buttonBuilder))
        }
    }

    /**
     * A mutable holder filled by the builder lambda; action defaults to a no-op.
     */
    inner class Button {
        var id: Int? = null
        var icon: Int? = null
        var contentDescription: Int? = null
        var action: () -> Unit = { }
    }
}
