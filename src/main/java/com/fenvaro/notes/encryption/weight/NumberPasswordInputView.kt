/*
 * Draws a row of four password dots and animates them as digits are entered or removed. Each dot
 * has an outline circle and a filled circle whose radius is dotRadius times its entry in
 * dotScales. setInput sets filledCount to the input length and animates the one dot that changed;
 * clear resets the count and animates from index 0. Each animation hands its values to a
 * DotUpdateListener together with this view and the start index. onSizeChanged sets the radius
 * from the view height.
 */
package com.fenvaro.notes.encryption.weight

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.OvershootInterpolator
import com.fenvaro.notes.encryption.widget.DotUpdateListener

/**
 * 数字密码输入视图
 */
class NumberPasswordInputView
@JvmOverloads constructor(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    // Fixed at four; dotScales and both drawing loops are sized from it.
    private val dotCount: Int = 4

    /**
     * 已填充的点数
     */
    private var filledCount: Int = DEFAULT_STATE

    /**
     * 点的半径
     */
    private var dotRadius: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        11f,
        Resources.getSystem().displayMetrics
    )

    /**
     * 点的缩放进度数组
     */
    internal val dotScales = FloatArray(dotCount)

    /**
     * 点的颜色
     */
    private var dotColor: Int = Color.parseColor("#828282")

    /**
     * 边框画笔
     */
    private val mDotBorderPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.2f,
                Resources.getSystem().displayMetrics
            )
            color = this@NumberPasswordInputView.dotColor
            style = Paint.Style.STROKE
        }
    }

    /**
     * 点的画笔
     */
    private val mDotPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    /**
     * 清空
     */
    fun clear() {
        setInput("", true)
    }

    /**
     * 播放填充点的动画
     */
    fun animateDots(added: Boolean, clearing: Boolean) {
        // Typing a third digit makes filledCount 3 with added true, so index 2 (the new dot) grows
        // from 0 to 1. Deleting from 3 to 2 gives index 2 (the removed dot), shrinking from 1 to
        // 0. Clearing starts at 0.
        val startIndex = if (clearing) 0 else if (added) filledCount - 1 else filledCount
        val animator = if (clearing) {
            ValueAnimator.ofFloat(1f, 0f)
        } else if (added) {
            ValueAnimator.ofFloat(0f, 1f)
        } else {
            ValueAnimator.ofFloat(1f, 0f)
        }
        // For input longer than four characters, for example five, filledCount is 5, so no
        // animation runs, although filledCount keeps that value.
        if (dotScales.size < filledCount) {
            return
        }
        animator.apply {
            duration = 300
            repeatCount = 0
            interpolator = OvershootInterpolator()
            // Together, the clearing flag and start index identify which entries of dotScales the
            // listener receives the animated values for.
            addUpdateListener(DotUpdateListener(clearing, this@NumberPasswordInputView,startIndex))
            start()
        }
    }

    /**
     * 设置点的颜色和边框颜色
     */
    fun setDotColor(color: Int) {
        // Both paints get the same color, so after this call filled and empty outlines look the
        // same. postInvalidate lets this be called off the UI thread.
        this.dotColor = color
        this.mDotPaint.color = color
        this.mDotBorderPaint.color = color
        postInvalidate()
    }

    /**
     * 设置输入内容
     */
    fun setInput(input: String, clear: Boolean = false) {
        if (clear) {
            filledCount = DEFAULT_STATE
            animateDots(false, true)
        } else {
            // The dot is treated as added only when the new length exceeds the old count; an equal
            // length counts as a removal.
            val addedDot = input.length - filledCount > 0
            filledCount = input.length
            animateDots(addedDot, false)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With integer division and a width of 400, segmentWidth is 100 and startX is 50, so the
        // centers are 50, 150, 250 and 350.
        val centerY = (height / 2).toFloat()
        val segmentWidth = width / dotCount
        val startX = (segmentWidth / 2).toFloat()

        // draw all the dots
        for (i in 0 until dotCount) {
            val dotCenterX = startX + width * i / dotCount
            // Filled slots outline in the fill color and empty ones in dotColor; by default that
            // is white against gray.
            mDotBorderPaint.color = if (i < filledCount) mDotPaint.color else dotColor
            canvas.drawCircle(dotCenterX, centerY, this.dotRadius, mDotBorderPaint)
        }

        // draw the filled dots
        for (i in 0 until dotCount) {
            // A scale of 0 gives a zero-radius circle, so unfilled dots show only their outline.
            canvas.drawCircle(
                startX + width * i / dotCount,
                centerY,
                dotRadius * dotScales[i],
                mDotPaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // This replaces the 11dp default; for example, a height of 60 gives a radius of 20.
        dotRadius = h / 3f
    }

    companion object {

        /**
         * 默认状态
         */
        const val DEFAULT_STATE = 0


    }
}
