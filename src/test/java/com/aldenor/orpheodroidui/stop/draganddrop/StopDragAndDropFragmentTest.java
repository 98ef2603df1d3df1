/*
 * Tests the drag-and-drop matching stop, where answers in answersRecyclerView are dragged onto
 * cells of optionsRecyclerView. drag starts a drag by touch and builds the DragLocalState a drop
 * target would receive. event wraps that state in a DragEvent, and drop sends a drop to an option
 * followed by the drag-ended event to the answer cell. Placement lives in the ImageAnswer list of
 * AnswersAdapter, where detached marks an answer as placed. Other tests call GameHelper,
 * AnswersAdapter and DraggableViewTouchListener directly.
 */
package com.aldenor.orpheodroidui.stop.draganddrop;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.AppHost;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopActivity;
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswersAdapter;
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.GameHelper;
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState;
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer;
import com.aldenor.orpheodroidui.stop.quizz.DraggableViewTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StopDragAndDropFragmentTest {

    private static final File TOUR = new File("src/test/resources/tours/draganddrop/tour.xml");

    @Test
    public void answerDroppedOnItsOptionStaysElsewhereReturns() {
        StopActivity activity = AppHost.start(TOUR, "match").get();
        // The progress bar is gone once the stop has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        List<ImageAnswer> answers = answers(activity);
        ImageView cell = cell(activity, R.id.answersRecyclerView, 0);

        // the mistake: answer 0 dropped on option 1 is refused and goes back to its cell
        DragLocalState state = drag(cell);
        // While the drag is under way the answer cell shows no image.
        assertNull(bitmap(cell));
        // A drop on a non-matching option returns false.
        assertFalse(cell(activity, R.id.optionsRecyclerView, 1).dispatchDragEvent(event(DragEvent.ACTION_DROP, state)));
        // A drag-ended event back on the source cell restores the answer's image.
        cell.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, state));
        AppHost.idle();
        assertSame(answers.get(0).getImage(), bitmap(cell));

        drop(activity, cell, 0);
        drag(cell); // an empty cell has nothing to drag
        assertNull(bitmap(cell));
        // After a correct drop the option cell shows the answer's result image, and the answer
        // cell stays empty.
        assertSame(answers.get(0).getImageResult(), bitmap(cell(activity, R.id.optionsRecyclerView, 0)));
    }

    @Test
    public void placedAnswersComeBackDetached() {
        ActivityController<StopActivity> controller = AppHost.start(TOUR, "match");
        drop(controller.get(), cell(controller.get(), R.id.answersRecyclerView, 1), 1);
        // The state survives recreation: answer 1 is still detached, its cell is empty, and option
        // 1 shows its result.
        StopActivity activity = controller.recreate().get();
        AppHost.idle();
        List<ImageAnswer> answers = answers(activity);
        assertTrue(answers.get(1).getDetached());
        assertFalse(answers.get(0).getDetached());
        assertNull(bitmap(cell(activity, R.id.answersRecyclerView, 1)));
        assertSame(answers.get(1).getImageResult(), bitmap(cell(activity, R.id.optionsRecyclerView, 1)));
    }

    @Test
    public void placedAndReturnedByOptionIndex() {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        List<ImageAnswer> options = Arrays.asList(new ImageAnswer(b, b, 2, false),
                new ImageAnswer(b, b, 0, false), new ImageAnswer(b, b, 1, false));
        // Options whose third argument is in the list are detached: values 2, 0 and 1 against list
        // [1,2] give true, false, true.
        GameHelper.INSTANCE.convertDetachedAnswers(Arrays.asList(1, 2), options);
        assertEquals("[true, false, true]", Arrays.toString(new boolean[]{
                options.get(0).getDetached(), options.get(1).getDetached(), options.get(2).getDetached()}));

        AnswersAdapter adapter = new AnswersAdapter();
        adapter.setOptions(options);
        // Returning value 1 clears detached on the option holding 1, which is index 2; index 0
        // stays placed.
        adapter.answerReturned(1);
        assertFalse(options.get(2).getDetached());
        assertTrue(options.get(0).getDetached());
        // No option holds 5, so the lookup throws.
        assertThrows(java.util.NoSuchElementException.class, () -> adapter.answerReturned(5));
    }

    @Test
    public void dragStartsPastTheSlopInItsDirectionOnly() {
        StopActivity activity = AppHost.start(TOUR, "match").get();
        View cell = cell(activity, R.id.answersRecyclerView, 0);
        DraggableViewTouchListener listener = new DraggableViewTouchListener();
        View[] started = new View[1];
        listener.setOnStartDragListener(v -> started[0] = v);
        // A 4 px move stays within the slop. A move of 30 right and 40 down passes it but goes
        // more down than sideways, so no drag starts while only horizontal drags are allowed.
        assertFalse(touch(listener, cell, 4, 0) || touch(listener, cell, 30, 40));
        assertNull(started[0]);
        listener.setDragVertically(true);
        assertTrue(touch(listener, cell, 30, 40));
        assertSame(cell, started[0]);
    }

    private static boolean touch(DraggableViewTouchListener listener, View view, float dx, float dy) {
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The move comes 9 ms after the down at (50,50), and its return value tells whether the
        // drag started.
        return listener.onTouch(view, MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy, 0));
    }

    /** Drags the answer sideways out of its cell; the state is the one the system would carry. */
    private static DragLocalState drag(ImageView cell) {
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A move of 60 right and 2 down, clearly sideways and past the slop.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 80, 22, 0));
        AppHost.idle();
        // The cell's adapter position becomes the state's position, which the option's drop
        // handler reads.
        return new DragLocalState(cell, false, ((RecyclerView) cell.getParent()).getChildAdapterPosition(cell));
    }

    private static void drop(StopActivity activity, ImageView cell, int option) {
        DragLocalState state = drag(cell);
        assertTrue(cell(activity, R.id.optionsRecyclerView, option).dispatchDragEvent(event(DragEvent.ACTION_DROP, state)));
        cell.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, state));
        AppHost.idle();
    }

    private static DragEvent event(int action, DragLocalState state) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(state).build();
    }

    private static List<ImageAnswer> answers(StopActivity activity) {
        return ((AnswersAdapter) ((RecyclerView) activity.findViewById(R.id.answersRecyclerView)).getAdapter()).getOptions();
    }

    private static ImageView cell(StopActivity activity, int list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // expects the cell to be on screen.
        return (ImageView) ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap bitmap(ImageView view) {
        // Expects the drawable to be a BitmapDrawable, which the answer and option cells hold
        // whenever they show an image.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
