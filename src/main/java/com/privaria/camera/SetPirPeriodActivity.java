/*
 * Edits a weekly schedule of 168 hour slots (7 days × 24 hours), shown as a grid of 24 rows and 7
 * columns, and returns it as seven comma-separated hex values. initData decodes the "pir_period"
 * extra into the Cell list. GridAdapter draws each Cell's state, and onTouch paints cells by
 * dragging while edit mode is on. Turning edit mode off through the action text calls
 * encodePeriod, which also saves the string to default SharedPreferences, and then finishes with
 * the result. cellIndexes maps a (day, hour) pair to a position in cells, and both decoding and
 * encoding use it.
 */
package com.privaria.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.utils.DisplayUtils;
import com.privaria.widget.DragSelectGridView;

import java.util.ArrayList;
import java.util.List;

public class SetPirPeriodActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView backButton;
    private TextView actionText;
    private ImageView selectAllIcon;

    private DragSelectGridView gridView;
    private View gridContainer;
    private GridAdapter gridAdapter;
    /**
     * Cell height in pixels, worked out once in getView from the measured grid height; -1 means
     * the grid has not been measured yet.
     */
    private int cellHeight = -1;
    /**
     * Bottom padding given to gridContainer to take up the pixels lost when cellHeight is
     * truncated; -1 until it is set, so it is applied only once.
     */
    private int paddingBottom = -1;
    /**
     * Position painted by the previous touch event of the current gesture, so a drag that stays
     * inside one cell does not repaint it; -1 between gestures.
     */
    private int lastIndex = -1;
    /**
     * Model for all 168 slots, filled in initData; grid position p sits in row p / 7 (hour) and
     * column p % 7 (day).
     */
    private List<Cell> cells = new ArrayList<Cell>();

    /**
     * Touch painting only works while this is true, and turning it off ends the activity with a
     * result.
     */
    private boolean editMode = false;
    private boolean allSelected = false;

    // 每行对应一周中的一天，每列对应一天中的一个小时
    private final int[][] cellIndexes = new int[][]{{0, 7, 14, 21, 28, 35, 42, 49, 56, 63, 70, 77, 84, 91, 98, 105, 112, 119, 126, 133, 140, 147, 154, 161},
            {1, 8, 15, 22, 29, 36, 43, 50, 57, 64, 71, 78, 85, 92, 99, 106, 113, 120, 127, 134, 141, 148, 155, 162},
            {2, 9, 16, 23, 30, 37, 44, 51, 58, 65, 72, 79, 86, 93, 100, 107, 114, 121, 128, 135, 142, 149, 156, 163},
            {3, 10, 17, 24, 31, 38, 45, 52, 59, 66, 73, 80, 87, 94, 101, 108, 115, 122, 129, 136, 143, 150, 157, 164},
            {4, 11, 18, 25, 32, 39, 46, 53, 60, 67, 74, 81, 88, 95, 102, 109, 116, 123, 130, 137, 144, 151, 158, 165},
            {5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 82, 89, 96, 103, 110, 117, 124, 131, 138, 145, 152, 159, 166},
            {6, 13, 20, 27, 34, 41, 48, 55, 62, 69, 76, 83, 90, 97, 104, 111, 118, 125, 132, 139, 146, 153, 160, 167}
    };

    /**
     * Selection state of one hour slot; it stays false unless it is decoded as set or painted.
     */
    private class Cell {
        boolean selected = false;
    }

    /**
     * Creates all 168 cells, then decodes the "pir_period" extra if present: one hex value per
     * day, in cellIndexes row order. A missing or empty extra leaves every cell unselected.
     */
    private void initData() {
        for (int i = 0; i < 168; i++) {
            cells.add(new Cell());
        }
        String period = getIntent().getStringExtra("pir_period");
        if (TextUtils.isEmpty(period)) return;

        String[] str = period.split(",");
        for (int k = 0; k < str.length; k++) {
            // Each value is a bit mask where bit i means hour i of day k; for example "3" is
            // binary 11, which selects hours 0 and 1.
            int value = Integer.parseInt(str[k], 16);
            String binaryStr = Integer.toBinaryString(value);
            String hexStr = Integer.toHexString(value);

            // toBinaryString writes the most significant bit first, so after the reversal below
            // temp[i] holds bit i.
            char[] temp = binaryStr.toCharArray();

            // 颠倒
            int j = temp.length - 1;
            for (int i = 0; i < j; j--, i++) {
                char t = temp[j];
                temp[j] = temp[i];
                temp[i] = t;
            }

            // toBinaryString drops leading zeros, so only hours up to the highest set bit are
            // written here; later hours keep the false they were created with.
            for (int i = 0; i < temp.length; i++) {
                char c = temp[i];
                // cellIndexes[k][i] equals 7 * i + k, which puts day k in grid column k and hour i
                // in grid row i.
                int index = cellIndexes[k][i];
                if (c == '1') {
                    cells.get(index).selected = true;
                } else {
                    cells.get(index).selected = false;
                }
            }
        }
    }

    /**
     * Binds the title views and the grid; the activity handles the clicks and receives every grid
     * touch in onTouch.
     */
    private void initView() {
        backButton = (ImageView) findViewById(R.id.title_image_backbutton);
        actionText = (TextView) findViewById(R.id.title_text_action);
        selectAllIcon = (ImageView) findViewById(R.id.select_all);

        gridView = (DragSelectGridView) findViewById(R.id.grid_pir_period_setting);
        gridContainer = findViewById(R.id.image_container);
        gridView.setOnTouchListener(this);
        gridView.setClipToPadding(true);
        gridAdapter = new GridAdapter(gridView);
        gridView.setAdapter(gridAdapter);

        backButton.setOnClickListener(this);
        actionText.setOnClickListener(this);
        selectAllIcon.setOnClickListener(this);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_text_action:
                // Entering edit mode shows the select-all icon. Leaving it encodes the grid,
                // returns it under "result" with RESULT_OK (-1) and closes the screen.
                editMode = !editMode;
                if (editMode) {
                    actionText.setText(getString(R.string.setting_nf_desetting_nf_device));
                    selectAllIcon.setVisibility(View.VISIBLE);
                } else {
                    actionText.setText(getString(R.string.setting_nf_action_edit));
                    selectAllIcon.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("result", encodePeriod());
                    setResult(-1, intent);
                    finish();
                }
                break;
            case R.id.select_all:
                // Select-all flips between marking all 168 cells and clearing them, and the icon
                // follows the new state.
                allSelected = !allSelected;
                if (allSelected) {
                    selectAllIcon.setImageDrawable(getDrawable(R.drawable.selected_all));
                } else {
                    selectAllIcon.setImageDrawable(getDrawable(R.drawable.unselected_all));
                }

                setAllSelected(allSelected);
                break;
            case R.id.title_image_backbutton:
                // Back closes without setting a result or calling encodePeriod, so the edits are
                // neither returned nor saved.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in the shared SettingActivity.openActivities list; onDestroy removes it again.
        SettingActivity.openActivities.add(this);
        setContentView(R.layout.activity_set_pir_period);
        // initData runs first because the adapter created in initView reads cells for its count
        // and its views.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every entry that is this instance; i steps back after each removal so the
        // element that moved into slot i is also checked.
        for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
            if (SettingActivity.openActivities.get(i) == SetPirPeriodActivity.this) {
                SettingActivity.openActivities.remove(i);
                i--;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means that leaving the screen without turning edit mode off
        // drops the edits.
        finish();
    }

    /**
     * Value a touch gesture paints into every cell it crosses; it is chosen on ACTION_DOWN as the
     * opposite of the first cell's state.
     */
    private boolean selectValue = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Outside edit mode the event is consumed and ignored, so the grid's own touch handling
        // does not run.
        if (!editMode) return true;

        float x = event.getX();
        float y = event.getY();
        int totalWidth = gridView.getWidth();
        int totalHeight = gridView.getHeight();
        int countOfRows = 24;
        int countOfColumns = 7;
        // Maps the touch point to a cell by proportion; for example on a 700×480 px grid, x=350
        // and y=100 give column 3, row 5 and index 7 * 5 + 3 = 38.
        int row = (int) (countOfRows * y / totalHeight);
        int column = (int) (countOfColumns * x / totalWidth);
        // A column outside 0–6 gives -1; a row out of range is caught by the bounds check below.
        int index = column >= 0 && column < countOfColumns ? countOfColumns * row + column : -1;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastIndex = -1;
            if (index >= 0 && index < 168) {
                // The first cell decides the paint value: touching a selected cell starts
                // clearing, and touching an unselected one starts selecting.
                selectValue = !cells.get(index).selected;
            }
        }

        // Skips the cell painted by the previous event, so moving within one cell does not repaint
        // it.
        if (index < gridAdapter.getCount() && index != lastIndex && index >= 0 && index < 168) {
            paintCell(index);
            lastIndex = index;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastIndex = -1;
        }
        return true;
    }

    /**
     * Writes selectValue into the model and recolours the cell's view directly, without notifying
     * the adapter. If getChildAt returns no view for this position, only the model changes, and
     * the colour follows when getView next draws that cell.
     */
    private void paintCell(int index) {
        Cell cell = cells.get(index);
        if (cell != null) {
            cell.selected = selectValue;
            View cellView = gridView.getChildAt(index);
            if (cellView != null) {
                View imageView = cellView.findViewById(R.id.image);
                if (selectValue) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_cell_selected_bg));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_cell_unselected_bg));
                }
            }
        }
    }


    /**
     * Shows one view per Cell, coloured by its selection and sized so that 24 rows and 23 one-dp
     * gaps fill the grid height.
     */
    private class GridAdapter extends BaseAdapter {
        DragSelectGridView grid;

        GridAdapter(DragSelectGridView gv) {
            grid = gv;
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return cells.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellHolder cellHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SetPirPeriodActivity.this).inflate(R.layout.pir_period_gridcell, parent, false);
                cellHolder = new CellHolder();
                cellHolder.cellView = convertView.findViewById(R.id.image);
                // The inner view is made non-clickable so that it does not claim touches for
                // itself.
                cellHolder.cellView.setClickable(false);
                convertView.setTag(cellHolder);
            } else {
                cellHolder = (CellHolder) convertView.getTag();
            }

            // Computed once the grid has a height. For example, a 1000 px grid with a 2 px gap
            // gives (1000 - 46) / 24 = 39.75, so cells are 39 px and the lost 0.75 × 24 = 18 px
            // becomes bottom padding.
            if (cellHeight == -1) {
                int gridHeight = grid.getHeight();
                if (gridHeight > 0) {
                    float gap = DisplayUtils.dpToPx(grid.getContext(), 1.0F);
                    float height = (gridHeight - gap * 23) / 24;
                    cellHeight = (int) height;
                    if (paddingBottom == -1) {
                        float gridViewFreeSpace = height - cellHeight;
                        paddingBottom = (int) (gridViewFreeSpace * 24);
                        gridContainer.setPadding(16, 0, 16, paddingBottom);
                    }
                }
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cellHolder.cellView.getLayoutParams();
            // Before the grid is measured, cellHeight is still -1, which as a layout height means
            // MATCH_PARENT.
            params.height = cellHeight;

            Cell cell = cells.get(position);
            if (cell.selected) {
                cellHolder.cellView.setBackgroundColor(getResources().getColor(R.color.grid_cell_selected_bg));
            } else {
                cellHolder.cellView.setBackgroundColor(getResources().getColor(R.color.grid_cell_unselected_bg));
            }
            return convertView;
        }

        class CellHolder {
            View cellView;
        }
    }

    /**
     * Converts a bit string to hex, four bits per digit, and keeps leading zero digits; for
     * example 24 bits ending in 11 give "000003". Returns null for null, empty, or a length not
     * divisible by 4.
     */
    private String binaryToHex(String str) {
        if (str == null || str.equals("") || str.length() % 4 != 0) {
            return null;
        }
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length() / 4; i++) {
            String binaryStr = str.substring(i * 4, i * 4 + 4);
            sb.append(Integer.toHexString(Integer.parseInt(binaryStr, 2)));
        }
        return sb.toString();
    }

    /**
     * Reverses initData: builds each day's 24-bit mask with hour 23 as the leftmost bit, turns it
     * into six hex digits, strips leading zeros and joins the seven days with commas. The string
     * is stored under "pir_period" in default SharedPreferences and returned.
     */
    private String encodePeriod() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int k = 0; k < 7; k++) {
            char[] binaryChars = new char[24];

            for (int i = 0; i < 24; i++) {
                int index = cellIndexes[k][i];
                if (cells.get(index).selected) {
                    // Position 23 - i puts hour i at bit i, which matches the reversal in
                    // initData.
                    binaryChars[23 - i] = '1';
                } else {
                    binaryChars[23 - i] = '0';
                }
            }

            String binaryStr = new String(binaryChars);
            String hexStr = binaryToHex(binaryStr);
            // 去掉开头的 0
            String newHexStr = "0";
            // The first non-zero digit at j keeps the remaining 6 - j digits, so "000003" becomes
            // "3"; a day with no hours selected stays "0".
            for (int j = 0; j < hexStr.length(); j++) {
                if (hexStr.charAt(j) != '0') {
                    int length = 6 - j;
                    char[] newChar = new char[length];
                    for (int l = 0; l < length; l++) {
                        newChar[l] = hexStr.charAt(j + l);
                    }
                    newHexStr = new String(newChar);
                    break;
                }
            }
            stringBuffer.append(newHexStr + ",");
            Log.e("VEyes_SetPirPeriodActivity", "binaryStr:" + binaryStr + ",hexStr:" + hexStr + ",newHexStr:" + newHexStr);
        }
        // Removes the comma after the seventh value.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        Log.e("VEyes_SetPirPeriodActivity", "value:" + stringBuffer);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("pir_period", stringBuffer.toString());
        editor.apply();
        return stringBuffer.toString();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Records the time of each touch or key event that reaches this activity in the shared
        // SettingActivity timestamp.
        SettingActivity.lastInteractTime = System.currentTimeMillis();
        Log.d("VEyes_SetPirPeriodActivity", "## onUserInteraction, sLastInteract >> " + SettingActivity.lastInteractTime);
    }

    /**
     * Sets every cell to the given state and asks the adapter to redraw, whereas paintCell
     * recolours the views itself.
     */
    private void setAllSelected(boolean allSelect) {
        if (allSelect) {
            for (Cell cell : cells) {
                cell.selected = true;
            }
        } else {
            for (Cell cell : cells) {
                cell.selected = false;
            }
        }
        gridAdapter.notifyDataSetChanged();
    }
}
