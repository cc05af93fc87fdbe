/*
 * Lets the user erase parts of a picture with a finger and save the result. onCreate loads the
 * picture from the intent's data URI. After a 500 ms delay it copies the picture into a mutable
 * bitmap the size of the image view, and that bitmap's canvas receives every erase stroke, drawn
 * with a CLEAR paint that leaves the stroked pixels transparent. Each stroke is a Path kept in
 * undoList with its width in strokeWidths; undo and redo move paths between the two lists, and
 * redrawPaths repaints the picture and replays undoList. A toggle swaps between an erase listener
 * on the image and a pan-and-pinch listener on the frame, and Next writes the bitmap as a PNG to
 * the cache and passes its URI to PhotoEditActivity.
 */
package com.cylafen.backgrounderaser.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cylafen.backgrounderaser.R
import com.cylafen.backgrounderaser.ResourceIds.btnNext
import com.cylafen.backgrounderaser.ResourceIds.btnRedo
import com.cylafen.backgrounderaser.ResourceIds.btnToggle
import com.cylafen.backgrounderaser.ResourceIds.btnUndo
import com.cylafen.backgrounderaser.ResourceIds.frameEdit
import com.cylafen.backgrounderaser.ResourceIds.ivEraser
import com.cylafen.backgrounderaser.ResourceIds.ivImage
import com.cylafen.backgrounderaser.ResourceIds.ivPointer
import com.cylafen.backgrounderaser.ResourceIds.sbOffset
import com.cylafen.backgrounderaser.ResourceIds.sbSize
import com.cylafen.backgrounderaser.ResourceIds.tvOffset
import com.cylafen.backgrounderaser.ResourceIds.tvSize
import com.cylafen.backgrounderaser.adapters.LoadingDialog
import com.cylafen.backgrounderaser.ads.GoogleAdManager

import java.io.File
import java.io.FileOutputStream

import kotlin.math.sqrt

/**
 * Holds the edit state for one picture: the working bitmap and its canvas, the stroke history, and
 * the brush size and offset settings.
 */
class PhotoEraseActivity : AppCompatActivity() {
    /**
     * Draws onto resultBitmap. It stays null until the delayed setup in onCreate runs, so strokes
     * made before then are recorded in undoList but not painted.
     */
    private var drawCanvas: Canvas? = null
    /**
     * 0 means zoom mode and 1 means erase mode. toggleEditMode flips it, and because onCreate
     * calls it once, the screen opens in erase mode.
     */
    private var eraseMode: Int = 0
    private var currentPath: Path? = null
    /**
     * The CLEAR transfer mode makes each stroke wipe pixels to transparent instead of painting a
     * colour. The starting width of 30 matches brushSize.
     */
    private val erasePaint = Paint().apply {
        this.strokeWidth = 30f
        this.strokeCap = Paint.Cap.ROUND
        this.strokeJoin = Paint.Join.ROUND
        this.isAntiAlias = true
        this.style = Paint.Style.STROKE
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        this.setShadowLayer(5f, 0f, 0f, 0)
    }
    private val downPoint = PointF()
    private var originalBitmap: Bitmap? = null
    private var resultBitmap: Bitmap? = null
    /**
     * Centre of the image view in its parent's coordinates, set by the delayed setup. The pointer
     * icon sits here and the eraser icon sits offset pixels above it.
     */
    private val pointerPosition = PointF(0.0f, 0.0f)
    /**
     * Undone strokes, with the most recently undone last; redo takes from the end.
     */
    private val redoList = ArrayList<Path>()
    private val touchDown = PointF()
    /**
     * Strokes currently applied, oldest first; redrawPaths replays them in this order.
     */
    private val undoList = ArrayList<Path>()
    /**
     * Width of each stroke when it began, keyed by path. Entries are written on touch down, so
     * every path in either list has one, which getValue in redrawPaths relies on.
     */
    private val strokeWidths = HashMap<Path, Float>()
    private var brushSize = 30
    /**
     * Vertical shift in pixels between the finger and the erased point, set to seek-bar progress
     * times 4, so 0 to 400.
     */
    private var offset = 0
    /**
     * Finger spacing when the second pointer went down, used as the base for pinch scaling.
     */
    private var pinchDistance = 0f
    /**
     * 0 pans the frame and 1 scales it; reset to 0 on each first-finger touch.
     */
    private var mode = 0
    private lateinit var progressDialog: LoadingDialog
    private var handler: Handler? = null
    private lateinit var googleAdManager: GoogleAdManager
    private val eraserPosition = PointF(0.0f, 0.0f)

    @SuppressLint("ClickableViewAccessibility")
    private val eraseTouchListener = View.OnTouchListener { view, motionEvent ->
        if (motionEvent == null || view == null) return@OnTouchListener false

        // The action is not masked here, so second-finger events match no branch; the view is
        // still invalidated and the event consumed.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                downPoint.set(motionEvent.x, motionEvent.y)
                findViewById<ImageView>(ivEraser).visibility = View.VISIBLE
                // The eraser icon is centred on the finger but lifted by offset, so it sits where
                // the stroke lands, while the pointer icon stays under the finger.
                findViewById<ImageView>(ivEraser).animate().x(motionEvent.x - findViewById<ImageView>(ivEraser).width / 2)
                    .y(motionEvent.y - findViewById<ImageView>(ivEraser).height / 2 - offset)
                    .setDuration(100).start()
                findViewById<ImageView>(ivPointer).animate().x(motionEvent.x - findViewById<ImageView>(ivPointer).width / 2)
                    .y(motionEvent.y - findViewById<ImageView>(ivPointer).height / 2)
                    .setDuration(100).start()
                // Each touch down starts a new path and pushes it onto undoList at once with the
                // current paint width, so a later size change does not alter how undo replays it.
                currentPath = Path()
                undoList.add(currentPath!!)
                strokeWidths[currentPath!!] = erasePaint.strokeWidth
                // Stroke points are in image view coordinates, which map one to one onto the
                // bitmap because it was created at the view's size. With offset 100, a touch at y
                // 500 erases row 400.
                currentPath?.moveTo(motionEvent.x, motionEvent.y - offset)
            }

            MotionEvent.ACTION_MOVE -> {
                findViewById<ImageView>(ivEraser).animate()
                    .x(motionEvent.x - findViewById<ImageView>(ivEraser).width / 2)
                    .y(motionEvent.y - findViewById<ImageView>(ivEraser).height / 2 - offset)
                    .setDuration(0).start()
                findViewById<ImageView>(ivPointer).animate()
                    .x(motionEvent.x - findViewById<ImageView>(ivPointer).width / 2)
                    .y(motionEvent.y - findViewById<ImageView>(ivPointer).height / 2)
                    .setDuration(0).start()
                currentPath?.let {
                    it.lineTo(motionEvent.x, motionEvent.y - offset)

                    // The whole path so far is drawn again on each move. Clearing already cleared
                    // pixels changes nothing, so each redraw only extends the erased line.
                    drawCanvas?.drawPath(it, erasePaint)
                }
            }

            MotionEvent.ACTION_UP -> {
                // Dropping the path ends the stroke, so moves before the next touch down extend
                // nothing.
                currentPath = null
            }
        }
        // Makes the view show the bitmap's changed pixels.
        findViewById<ImageView>(ivImage).invalidate()
        return@OnTouchListener true
    }

    @SuppressLint("ClickableViewAccessibility")
    private val zoomTouchListener = View.OnTouchListener { view, motionEvent ->
        if (motionEvent == null || view == null) return@OnTouchListener false

        // Masking strips the pointer index from the action, so ACTION_POINTER_DOWN matches for a
        // second finger.
        when (motionEvent.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchDown.set(motionEvent.x, motionEvent.y)
                mode = 0
            }

            MotionEvent.ACTION_MOVE -> if (mode == 0) {
                // Each move adds the distance from the touch-down point to the frame's
                // translation.
                view.animate().translationXBy(motionEvent.x - touchDown.x)
                    .translationYBy(motionEvent.y - touchDown.y).setDuration(0).start()
            } else if (mode == 1) {
                val pinchSpacing = getPinchSpacing(motionEvent)
                // Spacing of 10 pixels or less is ignored. This includes the 0 that
                // getPinchSpacing returns when a second pointer cannot be read.
                if (pinchSpacing > 10.0f) {
                    // Scale step relative to the spacing at the start of the pinch; negative when pinching in
                    var scaleStep = pinchSpacing / pinchDistance
                    if (pinchSpacing < pinchDistance) {
                        scaleStep *= -1
                    }
                    // The step is divided by 100. A pinch from 200 to 250 pixels gives 1.25 and
                    // grows each scale by 0.0125 per move event; 200 to 160 gives -0.8 and shrinks
                    // each scale by 0.008.
                    view.animate().scaleXBy(scaleStep / 100).scaleYBy(scaleStep / 100)
                        .setDuration(0)
                        .start()
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Recorded once per second-finger down; later moves compare against it.
                pinchDistance = getPinchSpacing(motionEvent)
                if (pinchDistance > 10.0f) {
                    // Pinch mode stays on until the next first-finger down resets mode to 0.
                    mode = 1
                }
            }
        }
        return@OnTouchListener true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_erase)
        progressDialog = LoadingDialog(this)
        handler = Handler(Looper.getMainLooper())

        googleAdManager = GoogleAdManager(this)
        googleAdManager.initialize()
        setupButtons()
        setupSeekBars()
        originalBitmap = MediaStore.Images.Media.getBitmap(contentResolver, intent.data)
        findViewById<ImageView>(ivImage).setImageBitmap(originalBitmap)
        // Copy the picture into a mutable bitmap sized to the image view once it is laid out
        handler?.postDelayed({
            originalBitmap?.let {
                val bitmap = Bitmap.createBitmap(
                    findViewById<ImageView>(ivImage).width,
                    findViewById<ImageView>(ivImage).height,
                    Bitmap.Config.ARGB_8888
                )
                findViewById<ImageView>(ivImage).setImageBitmap(bitmap)
                drawCanvas = Canvas(bitmap)
                resultBitmap = bitmap
                // A null source rect draws the whole picture stretched to the bitmap, so the
                // view's aspect ratio, not the picture's, sets the result's shape.
                drawCanvas?.drawBitmap(it, null, RectF(0f,
                    0f,
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat()
                ), null)
                pointerPosition.x = findViewById<ImageView>(ivImage).x + findViewById<ImageView>(ivImage).width / 2
                pointerPosition.y = findViewById<ImageView>(ivImage).y + findViewById<ImageView>(ivImage).height / 2
                eraserPosition.x = pointerPosition.x
                eraserPosition.y = pointerPosition.y
                // Sizes the eraser icon to the brush diameter so it shows the area a stroke will
                // clear.
                val layoutParamsOut = FrameLayout.LayoutParams(brushSize, brushSize)
                findViewById<ImageView>(ivEraser).layoutParams = layoutParamsOut
                findViewById<ImageView>(ivEraser).invalidate()
                // Places both icons at the image centre, with the eraser lifted by offset.
                updatePointerPositions()
            }
        }, 500)
        // The toggleEditMode call below switches into erase mode and removes this listener again.
        // It returns once the user toggles to zoom.
        findViewById<FrameLayout>(frameEdit).setOnTouchListener(zoomTouchListener)
        findViewById<ImageView>(ivEraser).layoutParams.width = brushSize
        findViewById<ImageView>(ivEraser).layoutParams.height = brushSize
        toggleEditMode()
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // Cancels the delayed setup if the activity is destroyed within 500 ms, so the setup
            // does not run against a finished activity.
            handler?.removeCallbacksAndMessages(null)
            handler = null
        } catch (_: Exception){}
        progressDialog.dismiss()
    }

    private fun updatePointerPositions() {
        eraserPosition.x = pointerPosition.x
        eraserPosition.y = pointerPosition.y - offset
        findViewById<ImageView>(ivEraser).animate()
            .x(eraserPosition.x - findViewById<ImageView>(ivEraser).width / 2)
            .y(eraserPosition.y - findViewById<ImageView>(ivEraser).height / 2)
            .setDuration(0).start()
        findViewById<ImageView>(ivPointer).animate()
            .x(pointerPosition.x - findViewById<ImageView>(ivPointer).width / 2)
            .y(pointerPosition.y - findViewById<ImageView>(ivPointer).height / 2)
            .setDuration(0).start()
    }

    private fun setupButtons() {
        findViewById<Button>(btnToggle).setOnClickListener {
            toggleEditMode()
        }
        findViewById<Button>(btnRedo).setOnClickListener {
            if (redoList.isEmpty()) return@setOnClickListener

            // Redo takes the most recently undone stroke and makes it the newest applied one.
            val path: Path = redoList[redoList.size - 1]
            redoList.remove(path)
            undoList.add(path)
            redrawPaths()
        }
        findViewById<Button>(btnUndo).setOnClickListener {
            if (undoList.isEmpty()) return@setOnClickListener

            val path: Path = undoList[undoList.size - 1]
            undoList.remove(path)
            redoList.add(path)
            // Undo cannot restore cleared pixels in place, so redrawPaths rebuilds the bitmap from
            // the original picture and every remaining stroke.
            redrawPaths()
        }
        findViewById<Button>(btnNext).setOnClickListener {
            progressDialog.setTitle("Please wait a while...")
            progressDialog.show()

            // Compression and file writing run off the main thread; only hiding the dialog and
            // opening the next screen go back to it through runOnUiThread.
            Thread {
                val temp = File.createTempFile("TEMP", "jpg", this.cacheDir)
                val fileOutputStream = FileOutputStream(temp)
                // PNG keeps the erased areas transparent.
                resultBitmap?.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                fileOutputStream.close()
                val fileUri = Uri.fromFile(temp)

                runOnUiThread {
                    progressDialog.hide()

                    openResult(fileUri)
                }
            }.start()
        }
    }

    private fun setupSeekBars() {
        findViewById<SeekBar>(sbOffset).max = 100
        findViewById<SeekBar>(sbOffset).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 0 to 100 gives 0 to 400 pixels, so 25% means a 100 pixel shift.
                offset = progress * 4
                findViewById<TextView>(tvOffset).text = "Offset ($progress%)"
                updatePointerPositions()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<SeekBar>(sbSize).max = 100
        findViewById<SeekBar>(sbSize).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Brush diameter runs from 20 to 220 pixels; progress 40 gives 100. The same value
                // sets the icon size and the stroke width, so the icon matches what will be
                // erased.
                brushSize = (progress * 2) + 20
                val layoutParamsOut = FrameLayout.LayoutParams(brushSize, brushSize)
                findViewById<ImageView>(ivEraser).layoutParams = layoutParamsOut
                findViewById<ImageView>(ivEraser).invalidate()
                updatePointerPositions()

                // Affects only strokes started after this; earlier widths stay in strokeWidths.
                erasePaint.strokeWidth = brushSize.toFloat()
                findViewById<TextView>(tvSize).text = "Size ($progress%)"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun redrawPaths() {
        originalBitmap?.let {
            // Draws the original over the current result at the view's size, using the same rect
            // as the initial copy, before the strokes are replayed.
            drawCanvas?.drawBitmap(it, null, RectF(0f,
                0f,
                findViewById<ImageView>(ivImage).width.toFloat(),
                findViewById<ImageView>(ivImage).height.toFloat()
            ), null)
        }
        // Each stroke is replayed at the width it was drawn with, then the current size is restored.
        undoList.forEach { path ->
            erasePaint.strokeWidth = strokeWidths.getValue(path)
            drawCanvas?.drawPath(path, erasePaint)
        }
        erasePaint.strokeWidth = brushSize.toFloat()
        findViewById<ImageView>(ivImage).invalidate()
    }

    private fun toggleEditMode() {
        if (eraseMode == 0) {
            eraseMode = 1
            // Only one listener is active at a time: erase on the image or zoom on the frame. The
            // other is removed so a touch does not both erase and move.
            findViewById<ImageView>(ivImage).setOnTouchListener(eraseTouchListener)
            findViewById<FrameLayout>(frameEdit).setOnTouchListener(null)
            findViewById<ImageView>(ivEraser).visibility = View.VISIBLE
            findViewById<ImageView>(ivPointer).visibility = View.VISIBLE
            // The button label names the mode the next press switches to.
            findViewById<Button>(btnToggle).text = "ZOOM"
        } else {
            eraseMode = 0
            findViewById<FrameLayout>(frameEdit).setOnTouchListener(zoomTouchListener)
            findViewById<ImageView>(ivImage).setOnTouchListener(null)
            findViewById<ImageView>(ivEraser).visibility = View.INVISIBLE
            findViewById<ImageView>(ivPointer).visibility = View.INVISIBLE
            findViewById<Button>(btnToggle).text = "ERASE"
        }
    }

    /**
     * The next screen opens only when there is a URI, while the interstitial is requested in both
     * cases.
     */
    private fun openResult(uri: Uri?) {
        if (uri != null) {
            val intent = Intent(this, PhotoEditActivity::class.java)
            intent.data = uri
            startActivity(intent)
        }
        googleAdManager.showInterstitial()
    }

    /**
     * Returns the straight-line distance between pointers 0 and 1. It returns 0 when reading them
     * throws, as with only one pointer down.
     */
    fun getPinchSpacing(motionEvent: MotionEvent): Float {
        return try {
            val x = motionEvent.getX(0) - motionEvent.getX(1)
            val y = motionEvent.getY(0) - motionEvent.getY(1)
            sqrt(x.toDouble() * x + y * y).toFloat()
        } catch (e: Exception) {
            0f
        }
    }
}
