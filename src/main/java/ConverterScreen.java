/*
 * Builds and drives the conversion form for the category selected in
 * NavigationController.typeList: from and to pickers with labels, an amount field, a result field,
 * a header banner and, for category 0 only, an editable rate row. The constructor lays the widgets
 * out top to bottom in a static rootPanel, which a ScrollBar hosts inside one of two shared
 * SelectorMenu screens. update redoes labels, unit lists and the rate row after the category or
 * language changes. Edits reach the anonymous MenuListener, which recalculates through
 * UnitConverter, and save and load keep each category's picks and amount text in a 30 byte record.
 */
import com.torvibex.GDI.BitmapFont;
import com.torvibex.GDI.DisplayCanvas;
import com.torvibex.GDI.EditField;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.MenuListener;
import com.torvibex.GDI.MenuScreen;
import com.torvibex.GDI.OptionPicker;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.ScrollIndicator;
import com.torvibex.GDI.TextPanel;
import com.torvibex.GDI.WidgetHolder;

import java.util.Vector;

public final class ConverterScreen {
    protected int labelWidth = 0;
    protected int lineHeight;
    protected int gap;
    protected int margin = 9;
    protected int rowHeight = 45;
    protected int currentY;
    protected Converter converter;
    protected int inset = 10;
    /**
     * Reserves the scroll indicator's arrow width on the right plus the same inset used on the
     * left.
     */
    protected int rightInset = ScrollIndicator.getArrowWidth() + inset;
    protected int charWidth;
    protected static MenuScreen rootPanel;
    protected ScrollBar contentPanel;
    protected OptionPicker fromInput;
    protected OptionPicker toInput;
    protected EditField amountField;
    protected EditField resultField;
    protected EditField rateField;
    protected String caption;
    protected MenuListener listener;
    protected WidgetHolder fromBox;
    protected WidgetHolder toBox;
    protected WidgetHolder inputBox;
    protected WidgetHolder resultBox;
    protected WidgetHolder rateBox;
    protected WidgetHolder rateLabelBox;
    protected BannerPanel banner;
    TextPanel fromLabel;
    TextPanel toLabel;
    /**
     * Set when the rate is typed by hand or a computed rate overflows, and cleared by recalculate
     * when the rate converts normally.
     */
    protected static boolean rateAlert = false;
    protected int languageId;
    protected final BitmapFont metrics = FontRegistry.getFont(2);
    protected int offset = 0;
    /**
     * Created once and shared by every instance; whichever selector is not made current hosts the
     * content panel.
     */
    static SelectorMenu primarySelector;
    static SelectorMenu secondarySelector;
    private DisplayCanvas frame;
    /**
     * Unit names of the current category, indexed by the same unit index the pickers and
     * UnitConverter use.
     */
    private Vector units;

    public ConverterScreen(Converter converter, DisplayCanvas display) {
        this.converter = converter;
        this.languageId = Preferences.getLanguageId();
        this.frame = display;
        // The row gap scales with screen height: a 320 pixel screen gives 320 >> 4 = 20, minus 4,
        // so 16 pixels.
        this.gap = (converter.screenHeight >> 4) - 4;
        if (primarySelector == null) {
            primarySelector = new SelectorMenu(converter, display, 0);
        }

        if (secondarySelector == null) {
            secondarySelector = new SelectorMenu(converter, display, 1);
        }

        this.lineHeight = FontRegistry.getFont(2).getLineHeight();
        // The panel is shortened by one selector item height and is replaced on every
        // construction.
        rootPanel = new MenuScreen(null, 0, 0, converter.screenWidth, converter.screenHeight - primarySelector.getMenuScreen().getItemHeight());
        rootPanel.setBorderWidth(converter.borderWidth);
        this.listener = new MenuListener() {
            private final ConverterScreen screen;

            {
                this.screen = ConverterScreen.this;
            }

            public final void onItemSelected(EditField field) {
                // With exactly two units the pickers must differ: if they now match, the picker
                // not just changed moves one step, down when above 0 and otherwise up, so both at
                // 0 sets the other to 1.
                if ((field == this.screen.toInput || field == this.screen.fromInput) && this.screen.units.size() == 2) {
                    if (this.screen.toInput.getSelectedIndex() == this.screen.fromInput.getSelectedIndex()) {
                        OptionPicker other;
                        if (field == this.screen.toInput) {
                            other = this.screen.fromInput;
                        } else {
                            other = this.screen.toInput;
                        }

                        if (other.getSelectedIndex() > 0) {
                            other.setSelectedIndex(other.getSelectedIndex() - 1);
                        } else {
                            other.setSelectedIndex(other.getSelectedIndex() + 1);
                        }
                    }

                    this.screen.toInput.update();
                    this.screen.fromInput.update();
                }

                // A hand-edited rate turns red and raises rateAlert. A usable rate is cached for
                // the pair, to index first, and the result is recomputed from the amount without
                // rewriting the rate field.
                if (this.screen.rateField == field) {
                    this.screen.rateField.setTextColor(0xFF0000);
                    ConverterScreen.rateAlert = true;
                    // Empty text and a lone minus sign are partial numbers, so neither is parsed.
                    if (!this.screen.rateField.getText().equals("") && !this.screen.rateField.getText().equals("-")) {
                        UnitConverter.cacheRateFromString(this.screen.toInput.getSelectedIndex(), this.screen.fromInput.getSelectedIndex(), this.screen.rateField.getText());
                        if (!this.screen.amountField.getText().equals("") && !this.screen.amountField.getText().equals("-")) {
                            String result;
                            if ((result = UnitConverter.toPlainString(UnitConverter.convert(NavigationController.typeList.getSelectedIndex(), this.screen.fromInput.getSelectedIndex(), this.screen.toInput.getSelectedIndex(), Double.parseDouble(this.screen.amountField.getText()), null))) != null) {
                                this.screen.resultField.setText(result);
                            } else {
                                this.screen.resultField.setText("");
                            }

                            this.screen.resultField.update();
                        }
                    } else {
                        // Only a lone minus sign reaches this branch non-empty, and it is just
                        // redrawn. An empty field becomes 0.0 and the listener runs again, now
                        // taking the parse branch above.
                        if (!this.screen.rateField.getText().equals("")) {
                            this.screen.rateField.update();
                            return;
                        }

                        this.screen.rateField.setText("0.0");
                        this.screen.listener.onItemSelected(this.screen.rateField);
                    }
                } else {
                    // Every other field, pickers included, ends in a full recalculate.
                    this.screen.recalculate();
                }

            }

            public final void onItemCancelled(EditField field) {
                SelectorMenu selector;
                // Popups use the selector whose menu screen hosts the content panel: the secondary
                // one for category 0, otherwise the primary one.
                if (NavigationController.typeList.getSelectedIndex() == 0) {
                    selector = secondarySelector;
                } else {
                    selector = primarySelector;
                }

                if (field instanceof OptionPicker) {
                    // Both selector menus are disabled while the popup is open; update re-enables
                    // the one hosting the content panel.
                    primarySelector.getMenuScreen().setEnabled(false);
                    secondarySelector.getMenuScreen().setEnabled(false);
                    if (field == this.screen.toInput) {
                        PopupDialog.showPopup(this.screen.frame, (OptionPicker)field, selector.getMenuScreen(), Localizer.getString("TO"), this.screen.caption, this.screen.rightInset, this.screen.inset, this.screen.offset, this.screen.rowHeight);
                    }

                    if (field == this.screen.fromInput) {
                        PopupDialog.showPopup(this.screen.frame, (OptionPicker)field, selector.getMenuScreen(), Localizer.getString("FROM"), this.screen.caption, this.screen.rightInset, this.screen.inset, this.screen.offset, this.screen.rowHeight);
                    }
                }

            }
        };
        // contentPanel must exist before layoutFields, which calls updateContentSize on it. The rate
        // row needs the pickers and currentY that layoutFields sets, so it comes after.
        if (NavigationController.typeList.getSelectedIndex() == 0) {
            display.setCurrent(primarySelector.getMenuScreen());
            this.contentPanel = new ScrollBar(secondarySelector.getMenuScreen(), 0, 0, display.getWidth(), display.getHeight() - secondarySelector.getMenuScreen().getItemHeight());
            this.contentPanel.attach(rootPanel);
            this.layoutFields();
            this.buildRateRow(display);
        } else {
            display.setCurrent(secondarySelector.getMenuScreen());
            this.contentPanel = new ScrollBar(primarySelector.getMenuScreen(), 0, 0, display.getWidth(), display.getHeight() - primarySelector.getMenuScreen().getItemHeight());
            this.contentPanel.attach(rootPanel);
            this.layoutFields();
        }

        // Listeners are attached only after layoutFields has created the four fields; the rate
        // field gets its listener in buildRateRow.
        this.attachListener(this.listener);
        this.banner = new BannerPanel();
                // Column 1 of the category's shadowIcons row names the banner image; the same path
                // is kept in caption and passed to the popups.
                String imagePath = "/graphics/" + UnitConverter.shadowIcons[NavigationController.typeList.getSelectedIndex()][1];
        this.caption = imagePath;
        int category = NavigationController.typeList.getSelectedIndex();
        this.banner.show(rootPanel, imagePath, UnitConverter.getUnitTypeName(category), this.inset, this.rightInset);
        // load restores saved picks and amount and ends with recalculate, so the result is filled
        // before the screen is first shown.
        this.load();
    }

    private void attachListener(MenuListener listener) {
        this.fromInput.setListener(listener);
        this.toInput.setListener(listener);
        this.amountField.setListener(listener);
        this.resultField.setListener(listener);
        this.toInput.setTextColor(Converter.textColor);
        this.fromInput.setTextColor(Converter.textColor);
        this.resultField.setTextColor(Converter.textColor);
        this.amountField.setTextColor(Converter.textColor);
    }

    public final void update() {
        this.languageId = Preferences.getLanguageId();
        // Label width is the wider of the two localized words, so both pickers start at the same x
        // after a language change.
        this.labelWidth = Math.max(this.metrics.stringWidth(Localizer.getString("FROM")), this.metrics.stringWidth(Localizer.getString("TO")));
        this.toLabel.setBounds(this.toLabel.getPosX(), this.toLabel.getPosY(), this.labelWidth, this.toLabel.getHeight());
        this.fromLabel.setBounds(this.fromLabel.getPosX(), this.fromLabel.getPosY(), this.labelWidth, this.fromLabel.getHeight());
        this.toLabel.setText(Localizer.getString("TO"));
        this.fromLabel.setText(Localizer.getString("FROM"));
        this.toLabel.setSingleLine();
        this.fromLabel.setSingleLine();
        // The pickers get fresh unit lists for the selected category; load further down sets their
        // indexes again when a saved record exists.
        this.units = buildUnits();
        this.fromInput.setItems(this.units);
        this.toInput.setItems(this.units);
        this.charWidth = this.metrics.stringWidth("W");
        this.fromInput.setBounds(this.inset + this.labelWidth + this.charWidth, this.fromInput.getPosY(), this.converter.screenWidth - this.labelWidth - this.inset - this.rightInset - this.charWidth, this.fromInput.getHeight());
        this.toInput.setBounds(this.inset + this.labelWidth + this.charWidth, this.toInput.getPosY(), this.converter.screenWidth - this.labelWidth - this.inset - this.rightInset - this.charWidth, this.toInput.getHeight());
        // currentY is put just below the result field, so a rebuilt rate row lands where the
        // constructor placed it.
        this.currentY = this.resultField.getPosY() + this.resultField.getHeight() + this.gap;
        if (NavigationController.typeList.getSelectedIndex() == 0) {
            // Any rate row already in the panel is removed first so buildRateRow does not add a
            // second copy.
            if (this.rateBox != null && this.rateBox.getWidget().getContainer() != null) {
                rootPanel.focusPrevious();
                rootPanel.removeItem(this.rateLabelBox);
                rootPanel.removeItem(this.rateBox);
                this.rateLabelBox = null;
                this.rateBox = null;
            }

            this.buildRateRow(this.frame);
            this.frame.setCurrent(primarySelector.getMenuScreen());
            secondarySelector.getMenuScreen().setEnabled(true);
            secondarySelector.getMenuScreen().setParent(this.frame);
            this.contentPanel.setParent(secondarySelector.getMenuScreen());
        } else {
            this.frame.setCurrent(secondarySelector.getMenuScreen());
            primarySelector.getMenuScreen().setEnabled(true);
            primarySelector.getMenuScreen().setParent(this.frame);
            this.contentPanel.setParent(primarySelector.getMenuScreen());
            if (this.rateBox != null && this.rateBox.getWidget().getContainer() != null) {
                rootPanel.focusPrevious();
                rootPanel.removeItem(this.rateLabelBox);
                rootPanel.removeItem(this.rateBox);
                this.rateLabelBox = null;
                this.rateBox = null;
                // Clearing rateField makes recalculate skip the rate step, and the panel shrinks
                // back to end at the result field.
                this.rateField = null;
                rootPanel.setBounds(rootPanel.getPosX(), rootPanel.getPosY(), rootPanel.getWidth(), this.currentY);
                this.contentPanel.updateContentSize();
            }
        }

        this.load();
        String imagePath = "/graphics/" + UnitConverter.shadowIcons[NavigationController.typeList.getSelectedIndex()][1];
        this.caption = imagePath;
        int category = NavigationController.typeList.getSelectedIndex();
        this.banner.refresh(rootPanel, imagePath, UnitConverter.getUnitTypeName(category), this.inset, this.rightInset);
        this.contentPanel.reset();
    }

    private void layoutFields() {
        // currentY starts at 0, so the first row begins 45 + 3 * 9 = 72 pixels down, below the
        // banner's rule at y 53.
        this.currentY += this.rowHeight + 3 * this.margin;
        this.labelWidth = Math.max(this.metrics.stringWidth(Localizer.getString("FROM")), this.metrics.stringWidth(Localizer.getString("TO")));
        this.charWidth = this.metrics.stringWidth("W");
        this.units = buildUnits();
        // Pickers start after the label column plus one W width; with screen 240, label 30, W 10,
        // inset 10 and rightInset 16 that is x 50 and width 174, ending at 224, the right inset
        // edge.
        this.fromInput = new OptionPicker(null, this.inset + this.labelWidth + this.charWidth, this.currentY, this.converter.screenWidth - this.labelWidth - this.inset - this.rightInset - this.charWidth, this.lineHeight, this.units);
        this.fromInput.updateLayout(true);
        // The from label is centered on the nominal line height; the to label below uses the
        // picker's laid-out height instead.
        this.fromLabel = new TextPanel(null, this.inset, this.currentY + (this.lineHeight / 2 - this.metrics.getLineHeight() / 2), this.labelWidth, this.metrics.getLineHeight(), Localizer.getString("FROM"));
        this.fromLabel.setTextColor(Converter.textColor);
        WidgetHolder fromLabelBox = new WidgetHolder(this.fromLabel, false);
        // Labels are added before any input; the WidgetHolder flag is true only for the pickers,
        // the amount field and the rate field.
        rootPanel.addItem(fromLabelBox);
        this.currentY += this.fromInput.getHeight() + this.gap;
        this.fromBox = new WidgetHolder(this.fromInput, true);
        this.amountField = new EditField(null, this.inset, this.currentY, this.converter.screenWidth - this.rightInset - this.inset, this.lineHeight, "");
        // With one byte per character, 15 characters fill bytes 2 to 16 of the 30 byte save
        // record, leaving room for the padding load scans for.
        this.amountField.setMaxLength(15);
        this.amountField.updateLayout(true);
        this.currentY += this.amountField.getHeight() + this.gap;
        this.inputBox = new WidgetHolder(this.amountField, true);
        this.toInput = new OptionPicker(null, this.inset + this.labelWidth + this.charWidth, this.currentY, this.converter.screenWidth - this.labelWidth - this.inset - this.rightInset - this.charWidth, this.lineHeight, this.units);
        // The to picker starts on unit 1 so the two pickers differ.
        this.toInput.setSelectedIndex(1);
        this.toInput.updateLayout(true);
        this.toBox = new WidgetHolder(this.toInput, true);
        this.toLabel = new TextPanel(null, this.inset, this.currentY + (this.toInput.getHeight() / 2 - this.metrics.getLineHeight() / 2), this.labelWidth, this.metrics.getLineHeight(), Localizer.getString("TO"));
        this.toLabel.setTextColor(Converter.textColor);
        this.toLabel.setFont(this.metrics);
        WidgetHolder toLabelBox = new WidgetHolder(this.toLabel, false);
        rootPanel.addItem(toLabelBox);
        this.currentY += this.toInput.getHeight() + this.gap;
        this.resultField = new EditField(null, this.inset, this.currentY, this.converter.screenWidth - this.inset - this.rightInset, this.lineHeight, "");
        this.resultField.updateLayout(true);
        this.currentY += this.resultField.getHeight() + this.gap;
        // The panel height is set to currentY so the scroll bar's content size covers exactly the
        // rows laid out.
        rootPanel.setBounds(rootPanel.getPosX(), rootPanel.getPosY(), rootPanel.getWidth(), this.currentY);
        this.resultBox = new WidgetHolder(this.resultField, false);
        rootPanel.addItem(this.fromBox);
        rootPanel.addItem(this.inputBox);
        rootPanel.addItem(this.toBox);
        rootPanel.addItem(this.resultBox);
        this.contentPanel.updateContentSize();
    }

    protected final void recalculate() {
        try {
            int fromIndex = this.fromInput.getSelectedIndex();
            int toIndex = this.toInput.getSelectedIndex();
            double amount = 0.0D;
            if (!this.amountField.getText().equals("") && !this.amountField.getText().equals("-")) {
                if (NavigationController.typeList.getSelectedIndex() == 2) {
                    // Reject temperatures below absolute zero
                    if (this.fromInput.getSelectedIndex() == 0 && Double.parseDouble(this.amountField.getText()) < -273.15) {
                        this.amountField.setTextColor(0xFF0000);
                        this.resultField.setText("");
                        this.resultField.update();
                        return;
                    }

                    // Unit 1 of category 2 has its floor at -459.67; in either case the method
                    // returns before the rate row is touched.
                    if (this.fromInput.getSelectedIndex() == 1 && Double.parseDouble(this.amountField.getText()) < -459.67) {
                        this.amountField.setTextColor(0xFF0000);
                        this.resultField.setText("");
                        this.resultField.update();
                        return;
                    }
                }

                this.amountField.setTextColor(Converter.textColor);
                amount = Double.parseDouble(this.amountField.getText());
                String result;
                // A null string from toPlainString turns the amount red and clears the result.
                if ((result = UnitConverter.toPlainString(UnitConverter.convert(NavigationController.typeList.getSelectedIndex(), fromIndex, toIndex, amount, null))) != null) {
                    this.amountField.setTextColor(0);
                    this.resultField.setText(result);
                } else {
                    this.amountField.setTextColor(0xFF0000);
                    this.resultField.setText("");
                }
            } else {
                this.resultField.setText("");
            }

            // The rate is 1.0 converted in category 0; a 1 left in overflow[0] by convert turns
            // the field red and raises rateAlert.
            if (this.rateField != null) {
                byte[] overflow = new byte[1];
                overflow[0] = 0;
                double rate = UnitConverter.convert(0, this.fromInput.getSelectedIndex(), this.toInput.getSelectedIndex(), 1.0D, overflow);
                this.rateField.setText(UnitConverter.toPlainString(rate));
                if (overflow[0] == 1) {
                    this.rateField.setTextColor(0xFF0000);
                    rateAlert = true;
                } else {
                    this.rateField.setTextColor(Converter.textColor);
                    rateAlert = false;
                }

                this.rateField.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.resultField.setText("");
        }

        this.resultField.update();
    }

    /**
     * Element i is the name of unit i of the selected category, so picker indexes map straight
     * onto UnitConverter unit indexes.
     */
    private static Vector buildUnits() {
        Vector units = new Vector();

        for (int i = 0; i < UnitConverter.getUnitCount(NavigationController.typeList.getSelectedIndex()); ++i) {
            int category = NavigationController.typeList.getSelectedIndex();
            units.addElement(UnitConverter.getUnitName(category, i));
        }

        return units;
    }

    public final void save() {
        // Record layout: from index, to index, amount text, then -128 padding
        byte[] record = new byte[30];
        // Indexes are stored as single bytes, so they round-trip only up to 127.
        record[0] = (byte) this.fromInput.getSelectedIndex();
        record[1] = (byte) this.toInput.getSelectedIndex();
        int last = 0;

        for (int i = 2; i < this.amountField.getText().getBytes().length + 2; ++i) {
            record[i] = this.amountField.getText().getBytes()[i - 2];
            last = i;
        }

        // Padding starts two bytes after the last text byte: for amount 12, bytes 2 and 3 hold the
        // text, 4 and 5 stay 0 and 6 to 29 are -128. For an empty amount byte 2 stays 0 and
        // padding starts at 3.
        for (int i = last + 3; i < record.length; ++i) {
            record[i] = -128;
        }

        UnitConverter.writeRecord(NavigationController.typeList.getSelectedIndex(), record);
    }

    private void load() {
        byte[] record;
        if ((record = UnitConverter.readRecord(NavigationController.typeList.getSelectedIndex())) != null) {
            this.fromInput.setSelectedIndex(record[0]);
            this.toInput.setSelectedIndex(record[1]);

            int end = 2;
            // The scan stops at the first -128 padding byte; for the 12 record that is index 6.
            while (record[end] != -128) {
                ++end;
            }

            byte[] text = new byte[end];
            System.arraycopy(record, 2, text, 0, end - 2);
            // The copied bytes include the zero bytes before the padding, and trim removes them
            // since they are below the space character, giving 12 again.
            this.amountField.setText((new String(text)).trim());
        } else {
            this.amountField.setText("");
            // Without a saved record the from picker keeps its current index and only the to
            // picker is reset to 1.
            this.toInput.setSelectedIndex(1);
        }

        this.recalculate();
    }

    private void buildRateRow(DisplayCanvas display) {
        // The label sits half a gap above currentY, and the field starts 2 pixels below the
        // label's text.
        TextPanel rateLabel = new TextPanel(null, this.inset, this.currentY - this.gap / 2, display.getWidth(), this.metrics.getLineHeight(), Localizer.getString("EXCRATE"));
        rateLabel.setTextColor(Converter.textColor);
        this.rateLabelBox = new WidgetHolder(rateLabel, false);
        rateLabel.setFont(this.metrics);
        rateLabel.setSingleLine();
        this.rateField = new EditField(null, this.inset, rateLabel.getPosY() + rateLabel.getTextHeight() + 2, this.converter.screenWidth - this.inset - this.rightInset, this.lineHeight, "");
        this.rateField.setMaxLength(8);
        byte[] overflow = new byte[1];
        // The starting rate is 1.0 converted in category 0, with overflow turning the field red as
        // in recalculate.
        this.rateField.setText(UnitConverter.toPlainString(UnitConverter.convert(0, this.fromInput.getSelectedIndex(), this.toInput.getSelectedIndex(), 1.0D, overflow)));
        this.rateField.setTextColor(Converter.textColor);
        if (overflow[0] == 1) {
            this.rateField.setTextColor(0xFF0000);
        }

        this.rateField.updateLayout(true);
        // currentY advances past the label text and the field, and rootPanel is lengthened to the
        // new end.
        this.currentY += this.rateField.getHeight() + rateLabel.getTextHeight() + 2;
        rootPanel.setBounds(rootPanel.getPosX(), rootPanel.getPosY(), rootPanel.getWidth(), this.currentY);
        this.rateField.setListener(this.listener);
        this.rateBox = new WidgetHolder(this.rateField, true);
        rootPanel.addItem(this.rateBox);
        // The panel height is grown before these items are added, so updateContentSize scrolls over
        // the new row. recalculate then fills the rate.
        rootPanel.addItem(this.rateLabelBox);
        this.contentPanel.updateContentSize();
        this.recalculate();
    }
}
