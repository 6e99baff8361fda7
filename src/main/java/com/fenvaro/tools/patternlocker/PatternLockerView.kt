/*
 * Draws a square 3×3 grid of dots and turns a touch gesture into an ordered list of selected
 * cells, reporting progress to each registered listener. Touch handlers pass positions to
 * hitTestCell, which adds a skipped middle cell when needed and calls addToPattern. addToPattern
 * records the cell in both mPattern and mPatternDrawLookup and starts size and line animators that
 * write into that cell's PatternDotState. onDraw reads only that shared state plus touchX, touchY
 * and isPatternInProgress, so every change ends in invalidate(). cellWidth and cellHeight come
 * from onSizeChanged and must be set before hit testing or centre math gives usable positions.
 */
package com.fenvaro.tools.patternlocker

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import androidx.core.animation.doOnEnd
import androidx.core.view.animation.PathInterpolatorCompat
import com.fenvaro.tools.patternlocker.cell.Cell
import com.fenvaro.tools.patternlocker.model.PatternDotState
import com.fenvaro.tools.patternlocker.model.PatternUnlockMode
import com.fenvaro.tools.patternlocker.listener.OnPatternListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class PatternLockerView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    /**
     * Size of one grid cell in pixels, zero until onSizeChanged runs; hit areas, centre positions
     * and the trailing-line fade all scale with these.
     */
    private var cellWidth = 0f
    private var cellHeight = 0f

    /**
     * Listeners are called in list order; onChange and onComplete receive mPattern itself, the
     * same list that the next gesture clears and refills.
     */
    val listeners = ArrayList<OnPatternListener>()
    /**
     * Only the RELEASE value changes behaviour here: each dot and its segment fade out after their
     * line animation ends.
     */
    private var unlockMode = PatternUnlockMode.RECORD

    // 路径：用于绘制线条
    private val linePath = Path()

    companion object {
        const val MOVE_THRESHOLD = 0
    }

    val dotCount = 3
    private val cellCount = dotCount * dotCount
    /**
     * Cells of the current gesture in the order they were crossed; a cell appears at most once
     * because hitTestCell rejects cells already marked in mPatternDrawLookup.
     */
    private val mPattern: ArrayList<Cell> by lazy { ArrayList<Cell>(cellCount) }


    /**
     * One mutable state per cell, indexed [row][column]; animators write size, alpha and line end
     * into it and onDraw reads them.
     */
    private val mDotStates: Array<Array<PatternDotState>> by lazy {
        Array(dotCount) { Array(dotCount) { PatternDotState(0f) } }
    }

    /**
     * Membership table kept in step with mPattern: addToPattern sets an entry and resetPattern
     * clears them all. It gives constant-time selection checks and decides both the active colour
     * and how far onDraw draws segments.
     */
    private val mPatternDrawLookup: Array<BooleanArray> by lazy { Array(dotCount) { BooleanArray(dotCount) } }

    // 颜色配置
    private val defaultColor = Color.parseColor("#4589D0")
    private var activeColor = defaultColor

    // 动画参数
    private val dotAnimDuration = 190
    private val lineAnimDuration = 100

    // 尺寸参数
    private val dotSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        15f,
        Resources.getSystem().displayMetrics
    ).toInt()

    /**
     * Peak diameter of the grow animation; both sizes use the system display metrics, e.g. 15dp
     * and 24dp become 45px and 72px at density 3.
     */
    private val dotActiveSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        24f,
        Resources.getSystem().displayMetrics
    ).toInt()

    private val dotPaint: Paint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }

    /**
     * The alpha set here is replaced with 102 on every onDraw, so only that value reaches the
     * screen.
     */
    private val dotBgPaint: Paint = Paint().apply {
        isAntiAlias = true
        alpha = (255 * 0.5f).toInt()
        isDither = true
    }

    private val linePaint: Paint = Paint().apply {
        isAntiAlias = true
        isDither = true
        color = defaultColor
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND

        // Truncated to whole pixels, e.g. 4dp at density 2.625 is 10.5 and becomes 10px.
        strokeWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            Resources.getSystem().displayMetrics
        ).toInt().toFloat()
    }

    // 缓存插值器，避免重复创建
    private val mFastOutSlowInInterpolator: Interpolator by lazy {
        PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f)
    }

    /**
     * Drives the grow phase of a selected dot; the fast-out-slow-in curve drives the shrink phase,
     * the line extension and the RELEASE fade.
     */
    private val mLinearOutSlowInInterpolator: Interpolator by lazy {
        PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f)
    }

    // 手指追踪状态
    private var touchX = -1f
    /**
     * -1 until the first touch; the handlers update these only after hit testing, so inside
     * addToPattern they still hold the previous event's final position.
     */
    private var touchY = -1f

    // 功能配置
    private val touchEnabled = true
    private val hapticEnabled = true

    // 初始化
    init {
        // 初始化每个点的状态
        for (i in 0 until dotCount) {
            for (j in 0 until dotCount) {
                // Each dot starts at its resting diameter, the same value resetPattern restores.
                mDotStates[i][j].size = dotSize.toFloat()
            }
        }
    }

    /**
     * 获取指定位置是否被选过
     */
    private fun isSelected(row: Int, column: Int): Boolean {
        return mPatternDrawLookup[row][column]
    }

    /**
     * True from the first hit of a gesture until ACTION_UP or ACTION_CANCEL; onDraw draws the line
     * to the finger only while it is set.
     */
    private var isPatternInProgress = false

    /**
     * 加入正式记录
     */
    private fun addToPattern(cell: Cell) {
        // The lookup is set before anything else so isSelected already sees this cell; listeners,
        // called last, find it in mPattern.
        mPatternDrawLookup[cell.row][cell.column] = true
        mPattern.add(cell)

        val targetState = mDotStates[cell.row][cell.column]

        // 点放大动画，完成后缩回原尺寸
        startDotAnimation(
            from = dotSize.toFloat(),
            to = dotActiveSize.toFloat(),
            duration = dotAnimDuration.toLong(),
            interpolator = mLinearOutSlowInInterpolator,
            state = targetState,
            onEnd = {
                startDotAnimation(
                    from = dotActiveSize.toFloat(),
                    to = dotSize.toFloat(),
                    duration = dotAnimDuration.toLong(),
                    interpolator = mFastOutSlowInInterpolator,
                    state = targetState,
                    onEnd = null
                )
            }
        )

        // 出线效果：线条末端从手指位置移向该点中心
        val startX = touchX
        // The segment end moves from the finger position to the cell centre, e.g. start 100 and
        // centre 450 give 275 at half progress.
        val startY = touchY
        val centerX = getCellCenterX(cell.column)
        val centerY = getCellCenterY(cell.row)

        val onLineEnd = {
            // RELEASE 模式下，出线完成后淡出
            if (unlockMode == PatternUnlockMode.RELEASE) {
                // Fades both dot and segment alpha from 1 to 0 over 400 ms; resetPattern restores
                // them to 1.
                ValueAnimator.ofFloat(1f, 0f).apply {
                    addUpdateListener { animation ->
                        val value = animation.animatedValue as Float
                        targetState.dotAlpha = value
                        targetState.lineAlpha = value
                        invalidate()
                    }
                    interpolator = mFastOutSlowInInterpolator
                    duration = 400L
                    start()
                }
            }
        }

        val lineAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { animation ->
                targetState.lineEndX = startX + animation.animatedValue as Float * (centerX - startX)
                targetState.lineEndY = startY + animation.animatedValue as Float * (centerY - startY)
                invalidate()
            }
            // doOnEnd also runs when ACTION_UP cancels the animator, so the reference is cleared
            // and the RELEASE fade starts in that case too.
            doOnEnd {
                targetState.lineAnimator = null
                onLineEnd()
            }
            interpolator = mFastOutSlowInInterpolator
            duration = lineAnimDuration.toLong()
            start()
        }
        // Kept so ACTION_UP can find and cancel segments that are still growing.
        targetState.lineAnimator = lineAnimator

        listeners.forEach { it.onChange(mPattern) }
    }

    /**
     * 画布点击坐标注格
     */
    private fun hitTestCell(x: Float, y: Float): Cell? {
        // The hit area is the middle half of a cell on each axis, e.g. cellHeight 280 gives a
        // 140px band starting 70px into each row; touches in the outer quarters match no row or
        // column.
        val tmpCellHeight = cellHeight * 0.5f
        val startY = paddingTop + (cellHeight - tmpCellHeight) / 2f
        var row = -1
        for (i in 0 until dotCount) {
            val areaTop = i * cellHeight + startY
            if (y >= areaTop && y <= areaTop + tmpCellHeight) {
                row = i
                break
            }
        }

        val tmpCellWidth = cellWidth * 0.5f
        val startX = paddingLeft + (cellWidth - tmpCellWidth) / 2f
        var col = -1
        for (i in 0 until dotCount) {
            val areaLeft = i * cellWidth + startX
            if (x >= areaLeft && x <= areaLeft + tmpCellWidth) {
                col = i
                break
            }
        }

        // Returns null when either coordinate misses or the cell is already chosen, so passing
        // over a used dot does nothing. A hit has side effects: it adds cells, starts animations
        // and vibrates.
        if (row >= 0 && col >= 0 && !isSelected(row, col)) {
            val hitDot = Cell.of(row, col)
            var fillInDot: Cell? = null

            if (!mPattern.isEmpty()) {
                // 获取连接路径中最后一个点
                val lastDot = mPattern[mPattern.size - 1]

                // 计算两点之间的偏移量
                val dRow = hitDot.row - lastDot.row
                val dCol = hitDot.column - lastDot.column

                var fillInRow = lastDot.row
                var fillInCol = lastDot.column

                // A two-row jump fills the middle row unless the column changes by exactly one, so
                // straight and diagonal skips are filled but knight-like moves are not; e.g. (0,0)
                // to (2,2) fills (1,1) and (0,0) to (0,2) fills (0,1).
                if (abs(dRow) == 2 && abs(dCol) != 1) {
                    fillInRow = lastDot.row + (if (dRow > 0) 1 else -1)
                }

                if (abs(dCol) == 2 && abs(dRow) != 1) {
                    fillInCol = lastDot.column + (if (dCol > 0) 1 else -1)
                }
                // Without a jump the fill-in cell equals the last dot, which is already selected
                // and so is skipped below; e.g. (0,0) to (2,1) yields (0,0).
                fillInDot = Cell.of(fillInRow, fillInCol)
            }

            if (fillInDot != null) {
                if (!isSelected(fillInDot.row, fillInDot.column)) {
                    // The middle cell is added before the hit cell, so the list keeps the order in
                    // which the finger crossed them.
                    addToPattern(fillInDot)
                }
            }
            addToPattern(hitDot)

            if (hapticEnabled) {
                // These flags request the vibration even when the view or system setting has
                // haptic feedback turned off.
                performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING or HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            }
            return hitDot
        }

        return null
    }

    /**
     * 获取中心点坐标
     */
    private fun getCellCenterX(column: Int): Float {
        // Centre of a column, e.g. paddingLeft 30 and cellWidth 280 give 450 for column 1.
        return paddingLeft + column * cellWidth + cellWidth / 2f
    }

    /**
     * 获取中心点坐标
     */
    private fun getCellCenterY(row: Int): Float {
        return paddingTop + row * cellHeight + cellHeight / 2f
    }

    /**
     * 重置图案与各点状态
     */
    fun resetPattern() {
        // Restores membership, alpha and size only; lineEndX and lineEndY keep their previous
        // values.
        mPattern.clear()
        for (i in 0 until dotCount) {
            for (j in 0 until dotCount) {
                mPatternDrawLookup[i][j] = false
                mDotStates[i][j].dotAlpha = 1f
                mDotStates[i][j].lineAlpha = 1f
                mDotStates[i][j].size = dotSize.toFloat()
            }
        }
        invalidate()
    }

    /**
     * 点尺寸动画
     */
    private fun startDotAnimation(
        from: Float,
        to: Float,
        duration: Long,
        interpolator: android.view.animation.Interpolator,
        state: PatternDotState,
        onEnd: (() -> Unit)?,
    ) {
        // Each frame writes the interpolated diameter into the shared state and redraws. onEnd is
        // attached only when it is given, and doOnEnd runs on cancel as well as on finish.
        ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener { animation ->
                state.size = animation.animatedValue as Float
                invalidate()
            }
            onEnd?.let { end ->
                doOnEnd {
                    end.invoke()
                }
            }
            this.interpolator = interpolator
            this.duration = duration
            start()
        }
    }

    /**
     * 绘制
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制各点
        var currentX: Float
        var currentY: Float
        var pointState: PatternDotState
        val pattern = mPattern
        val count = pattern.size
        val drawLookup = mPatternDrawLookup
        // The path is rewound before each segment so that every segment can be drawn with its own
        // alpha.
        linePath.rewind()

        for (i in 0 until dotCount) {
            currentY = getCellCenterY(i)
            for (j in 0 until dotCount) {
                pointState = mDotStates[i][j]
                currentX = getCellCenterX(j)
                // Foreground diameter, e.g. 45px at rest and up to 72px while a dot grows; scale
                // and translateY are applied as read from the state.
                val size = pointState.size * pointState.scale
                val translateY = pointState.translateY
                val centerX = currentX.toInt().toFloat()
                val centerY = currentY.toInt() + translateY
                val active = drawLookup[i][j]
                val dotAlpha = pointState.dotAlpha

                // 绘制点背景
                dotBgPaint.color = if (active) activeColor else defaultColor
                // The background radius is dotSize minus a fifth, using integer division, e.g.
                // 45px gives 36px; it stays fixed while the foreground dot animates.
                dotBgPaint.alpha = 102 // 0.4f * 255
                canvas.drawCircle(
                    centerX,
                    centerY,
                    dotSize - (dotSize / 5).toFloat(),
                    dotBgPaint
                )

                // 绘制点
                dotPaint.color = if (active) activeColor else defaultColor
                dotPaint.alpha = (dotAlpha * 255).toInt()
                canvas.drawCircle(centerX, centerY, size / 2f, dotPaint)
            }
        }

        // 绘制线条
        var cell: Cell
        linePaint.color = activeColor

        var lastX = 0f
        var lastY = 0f
        var hasLastView = false
        for (i in 0 until count) {
            cell = pattern[i]
            if (!drawLookup[cell.row][cell.column]) {
                break
            }
            val columnStart = getCellCenterX(cell.column)
            val rowStart = getCellCenterY(cell.row)

            // The first cell has no incoming segment. Each later segment starts at the previous
            // cell's centre and ends at the animated line end, or at the centre once ACTION_UP has
            // set the Float.MIN_VALUE marker.
            if (i != 0) {
                val state = mDotStates[cell.row][cell.column]
                linePath.rewind()
                linePath.moveTo(lastX, lastY)

                // 根据出线动画状态绘制线条
                if (state.lineEndX != Float.MIN_VALUE && state.lineEndY != Float.MIN_VALUE) {
                    linePath.lineTo(state.lineEndX, state.lineEndY)
                } else {
                    linePath.lineTo(columnStart, rowStart)
                }

                // 设置线条透明度
                linePaint.alpha = (state.lineAlpha * 255).toInt()
                canvas.drawPath(linePath, linePaint)
            }
            lastX = columnStart
            lastY = rowStart
            hasLastView = true
        }

        // 绘制从最后一个点到触摸点的线条（跟随手指）
        if (isPatternInProgress && hasLastView) {
            linePath.rewind()
            linePath.moveTo(lastX, lastY)
            linePath.lineTo(touchX, touchY)

            // 计算距离并设置线条透明度
            val distance = sqrt(
                (touchX - lastX) * (touchX - lastX) +
                        (touchY - lastY) * (touchY - lastY)
            )
            // The trailing line is hidden within 0.3 cell widths of the last centre and reaches
            // full opacity at 0.55, e.g. cellWidth 280 and distance 119 give (0.425 - 0.3) × 4 =
            // 0.5.
            val alpha =
                min(1f, max(0f, (distance / cellWidth - 0.3f) * 4.0f))
            linePaint.alpha = (alpha * 255).toInt()

            canvas.drawPath(linePath, linePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val minimumWidth = this.suggestedMinimumWidth
        val minimumHeight = this.suggestedMinimumHeight
        val viewWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val viewHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // An UNSPECIFIED width falls back to the suggested minimum, AT_MOST takes the larger of
        // the offered size and the minimum, and EXACTLY takes the offered size.
        val width: Int = when (widthMode) {
            android.view.View.MeasureSpec.UNSPECIFIED -> minimumWidth
            android.view.View.MeasureSpec.AT_MOST -> max(viewWidth, minimumWidth)

            else -> viewWidth
        }

        val height: Int = when (heightMode) {
            // An unbounded height, as in a vertical scroll container, follows the width.
            android.view.View.MeasureSpec.UNSPECIFIED -> max(width, minimumHeight)
            android.view.View.MeasureSpec.AT_MOST -> max(viewHeight, minimumHeight)

            else -> viewHeight
        }

        // The view is always square at the smaller side, e.g. an exact width of 900 and an AT_MOST
        // height of 1200 give 900×900.
        val minSize = min(width, height)
        setMeasuredDimension(minSize, minSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The padded area splits into three equal cells, e.g. 900px with 30px padding on each side
        // gives 280px.
        cellWidth = (w - paddingLeft - paddingRight) / 3.0f
        cellHeight = (h - paddingTop - paddingBottom) / 3.0f
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false lets the event go to other handlers.
        if (!touchEnabled || !isEnabled || event == null) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each gesture starts from an empty pattern, so the previous one is cleared on
                // touch down.
                resetPattern()
                val tmpX = event.x
                val tmpY = event.y
                var hitCell = hitTestCell(tmpX, tmpY)
                // A hit on touch down starts the pattern at once; a miss reports onCleared and
                // leaves onStarted to the first hit during MOVE.
                if (hitCell != null) {
                    isPatternInProgress = true
                    listeners.forEach { it.onStarted() }
                } else {
                    isPatternInProgress = false
                    listeners.forEach { it.onCleared() }
                }
                if (hitCell != null) {
                    invalidate()
                }
                touchX = tmpX
                touchY = tmpY
                // True is returned even on a miss, so the MOVE and UP events of this gesture still
                // arrive.
                return true
            }

            MotionEvent.ACTION_UP -> {
                // A gesture that never hit a dot ends without onComplete.
                if (mPattern.isNotEmpty()) {
                    isPatternInProgress = false
                    
                    // 取消未完成的出线动画
                    for (i in 0 until dotCount) {
                        for (j in 0 until dotCount) {
                            val state = mDotStates[i][j]
                            if (state.lineAnimator != null) {
                                // Cancelling ends each growing segment, and the MIN_VALUE marker
                                // makes onDraw draw it straight to its centre.
                                state.lineAnimator?.cancel()
                                state.lineEndX = Float.MIN_VALUE
                                state.lineEndY = Float.MIN_VALUE
                            }
                        }
                    }
                    
                    listeners.forEach { it.onComplete(mPattern) }
                    invalidate()
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val count = event.historySize
                var moved = false
                // Historical samples are processed in order before the current one, so a fast
                // swipe still hits every dot it crossed.
                for (i in 0 until count + 1) {
                    val tmpX =
                        if (i < count) event.getHistoricalX(i) else event.x
                    val tmpY =
                        if (i < count) event.getHistoricalY(i) else event.y

                    val hitCell = hitTestCell(tmpX, tmpY)
                    val patternSize = mPattern.size

                    // A size of 1 after a hit means this was the gesture's first dot, so onStarted
                    // fires once per gesture, either here or on touch down.
                    if (hitCell != null && patternSize == 1) {
                        isPatternInProgress = true
                        listeners.forEach { it.onStarted() }
                    }

                    // 有变化，通知更新
                    val dx = abs(tmpX - touchX)
                    val dy = abs(tmpY - touchY)
                    // MOVE_THRESHOLD is 0, so any change from the previous event's position triggers
                    // a redraw of the trailing line.
                    if (dx > MOVE_THRESHOLD || dy > MOVE_THRESHOLD) {
                        moved = true
                    }
                }

                touchX = event.x
                touchY = event.y

                if (moved) {
                    invalidate()
                }
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture clears everything and reports onCleared rather than
                // onComplete.
                isPatternInProgress = false
                resetPattern()
                listeners.forEach { it.onCleared() }
                return true
            }
        }

        // Other actions, such as extra pointers, are not consumed.
        return false
    }
}
