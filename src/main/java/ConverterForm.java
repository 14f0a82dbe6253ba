/*
 * Builds and runs the clothing-size conversion form: pickers for type, source region, size and
 * target region, plus a result field. layoutFields stacks the rows from the top, each one rowGap
 * below the last, and places them in a scrollable container. A shared listener rebuilds the
 * dependent lists whenever a choice changes and always computes the result again, while a cancel
 * on a picker opens a popup list. The four selected indexes are stored per category record, keyed
 * by the type list selection, and restored after the form is built. The static languageId lets
 * Converter detect a form built under another language.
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

/* This class contains the size conversion form */

public final class ConverterForm {

/**
 * Set in layoutFields from the widest label; all picker x positions and widths depend on it.
 */
protected int labelWidth = 0;
protected int fieldHeight;
protected int rowGap;
protected int margin = 10;
/**
 * Leaves room for the scroll indicator arrow in addition to the margin.
 */
protected int labelStart = ScrollIndicator.getArrowWidth() + margin;
protected Converter owner;
protected MenuScreen formContainer;
protected OptionPicker typeField;
protected OptionPicker fromField;
protected OptionPicker toField;
protected OptionPicker sizeField;
protected EditField resultField;
protected MenuListener listener;
protected ScrollBar scrollBar;
private int yPos;
private DisplayCanvas canvas;
private String iconPath;
private BannerPanel banner;
/**
 * Static, so it records the language of the most recently built form, which is the one Converter
 * compares against.
 */
protected static int languageId;
protected final BitmapFont font = FontRegistry.getFont(2);
protected int scrollOffset = 0;
SelectorMenu commandMenu;

public ConverterForm(Converter parent, DisplayCanvas canvas) {
    this.canvas = canvas;
    owner = parent;
    // One sixteenth of the screen height minus 4: a 320-pixel screen gives 20 - 4 = 16 pixels
    // between rows.
    rowGap = (owner.screenHeight >> 4) - 4;
     commandMenu = new SelectorMenu(parent, canvas, 2);
     languageId = Preferences.getLanguageId();
     fieldHeight = FontRegistry.getFont(2).getLineHeight();
     formContainer = new MenuScreen(null, 0, 0, parent.screenWidth, parent.screenHeight);
     formContainer.setCursorDrawer(parent.background);
     // The scroll area stops one command-row height above the bottom, so the command bar is never
     // covered.
     scrollBar = new ScrollBar(commandMenu.getMenuScreen(), 0, 0, canvas.getWidth(), canvas.getHeight() - commandMenu.getMenuScreen().getItemHeight());
     scrollBar.attach(formContainer);
     layoutFields();
     banner = new BannerPanel();
     // Column 1 of the icon table row for the selected category supplies the banner and popup
     // icon.
     iconPath = "/graphics/" + UnitConverter.shadowIcons[NavigationController.typeList.getSelectedIndex()][1];
     int category = NavigationController.typeList.getSelectedIndex();
     banner.show(formContainer, iconPath, UnitConverter.getUnitTypeName(category), margin, labelStart);
    listener = new MenuListener() {
     
    // A type change reloads the region lists for both from and to before the sizes are rebuilt,
    // because the sizes depend on the type and the source region together.
    public final void onItemSelected(EditField field) {
        //refresh size dropdown
        if(field == typeField) {
            sizeField.setItems(SizeConverter.getSizes(typeField.getSelectedIndex(), Preferences.getLanguageId()));
            //refresh region dropdown
            Vector regions = SizeConverter.getRegions(typeField.getSelectedIndex());
            fromField.setItems(regions);
            fromField.update();
            toField.setItems(regions);
            // After a new region list is set, the target is moved to the second region, which
            // needs every type to offer at least two regions.
            toField.setSelectedIndex(1);
            toField.update();
            //refresh size dropdown
            sizeField.setItems(SizeConverter.getSizes(typeField.getSelectedIndex(), fromField.getSelectedIndex()));
            sizeField.update();
        } 
        // Only the source region changes the size list; a new target region only needs the result
        // computed again.
        if(field == fromField) {
            sizeField.setItems(SizeConverter.getSizes(typeField.getSelectedIndex(), fromField.getSelectedIndex()));
            sizeField.update();
        }
        //calculate size
        resultField.setText(SizeConverter.convertSize(typeField.getSelectedIndex(), fromField.getSelectedIndex(), toField.getSelectedIndex(), sizeField.getSelectedIndex()));
        resultField.update();
    }
    // The plain result field is ignored; for a picker, the command menu is disabled while the
    // popup list is open, and each picker passes its own localized title.
    public final void onItemCancelled(EditField field) {
        if(! (field instanceof OptionPicker)) return;
        //deactivate the command menu
        commandMenu.getMenuScreen().setEnabled(false); 
        if(field == typeField) PopupDialog.showPopup(ConverterForm.this.canvas, (OptionPicker) field, commandMenu.getMenuScreen(), Localizer.getString("TYPE"), ConverterForm.this.iconPath, labelStart, margin, scrollOffset, 45);
        else if(field == fromField) PopupDialog.showPopup(ConverterForm.this.canvas, (OptionPicker) field, commandMenu.getMenuScreen(), Localizer.getString("FROM"), ConverterForm.this.iconPath, labelStart, margin, scrollOffset, 45);
        else if(field == toField) PopupDialog.showPopup(ConverterForm.this.canvas, (OptionPicker) field, commandMenu.getMenuScreen(), Localizer.getString("TO"), ConverterForm.this.iconPath, labelStart, margin, scrollOffset, 45);
        else if(field == sizeField) PopupDialog.showPopup(ConverterForm.this.canvas, (OptionPicker) field, commandMenu.getMenuScreen(), Localizer.getString("SIZE"), ConverterForm.this.iconPath, labelStart, margin, scrollOffset, 45);
    }
    
    };
    // Binding must follow layoutFields, since the fields only exist after it runs, and
    // restoreState comes last so stored indexes replace the defaults.
    bindListener(listener);
    restoreState();
}

private void bindListener(MenuListener listener) {
    resultField.setListener(listener);
    sizeField.setListener(listener);
    toField.setListener(listener);
    fromField.setListener(listener);
    typeField.setListener(listener);
}

private void layoutFields() {
    // The first row starts 72 pixels down from the top of the container.
    yPos += 72;
    // The widest of the three labels plus the width of "W" as a gap; with label widths 30, 40 and
    // 20 and a "W" of 10, labelWidth is 50.
    labelWidth = Math.max(Math.max(font.stringWidth(Localizer.getString("TYPE")),
    			             font.stringWidth(Localizer.getString("FROM"))),
    			    	  font.stringWidth(Localizer.getString("TO"))) + font.stringWidth("W");
    //create type dropdown  
    typeField = new OptionPicker(null,
    			         margin + labelWidth,
    			         yPos, 
    			         owner.screenWidth - labelWidth - labelStart - margin,
    			         fieldHeight, SizeConverter.getCategories());
    typeField.updateLayout(true);
    new TextPanel(formContainer,
                  margin,
                  yPos + (typeField.getHeight() / 2 - font.getLineHeight() / 2),
                  font.stringWidth(Localizer.getString("TYPE")), font.getLineHeight(),
                  Localizer.getString("TYPE"));
    yPos += typeField.getHeight() + rowGap;
    //create "from" dropdown 
    Vector regions = SizeConverter.getRegions(typeField.getSelectedIndex());
    fromField = new OptionPicker(null,
    			 	         margin + labelWidth,
    			 	         yPos,
    			 	         owner.screenWidth - labelWidth - labelStart - margin,
    			 	         fieldHeight,
    			 	         regions);
    fromField.updateLayout(true);
    new TextPanel(formContainer,
                  margin,
                  yPos + (fromField.getHeight() / 2 - font.getLineHeight() / 2),
                  font.stringWidth(Localizer.getString("FROM")), font.getLineHeight(),
                  Localizer.getString("FROM"));
    yPos += fromField.getHeight() + rowGap;
    
    //create size dropdown 
    sizeField = new OptionPicker(null,
    		  		         margin,
    		  		         yPos,
    		  		         owner.screenWidth - labelWidth - labelStart,
    				         fieldHeight,
    				         SizeConverter.getSizes(typeField.getSelectedIndex(), fromField.getSelectedIndex()));
    sizeField.updateLayout(true);
    yPos += sizeField.getHeight() + rowGap;
        
    //create "to" dropdown
    toField = new OptionPicker(null,
    			       labelWidth + margin,
    			       yPos,
    			       owner.screenWidth - labelWidth - labelStart - margin,
    			       fieldHeight,
    			       regions);
    // The target starts on the second region so that a new form converts between two different
    // regions.
    toField.setSelectedIndex(1);
    toField.updateLayout(true);
    new TextPanel(formContainer,
                  margin,
                  yPos + (toField.getHeight() / 2 - font.getLineHeight() / 2),
                  font.stringWidth(Localizer.getString("TO")), font.getLineHeight(),
                  Localizer.getString("TO"));
    yPos += toField.getHeight() + rowGap;
    
    //create edit field
    resultField = new EditField(null,
    			        margin,
    			        yPos,
    			    	owner.screenWidth - labelWidth - labelStart,
    				    fieldHeight,
    				    SizeConverter.convertSize(typeField.getSelectedIndex(), fromField.getSelectedIndex(),
    				    toField.getSelectedIndex(), sizeField.getSelectedIndex()));
    resultField.updateLayout(true);
    
    yPos += resultField.getHeight();
    // The container height grows to the bottom of the last row, which is the content height the
    // scroll bar measures.
    formContainer.setBounds(formContainer.getPosX(), formContainer.getPosY(), formContainer.getWidth(), yPos);
    //reg fields in array
    WidgetHolder typeHolder = new WidgetHolder(typeField, true);
    formContainer.addItem(typeHolder);
    WidgetHolder fromHolder = new WidgetHolder(fromField, true);
    formContainer.addItem(fromHolder);
    WidgetHolder sizeHolder = new WidgetHolder(sizeField, true);
    formContainer.addItem(sizeHolder);
    WidgetHolder toHolder = new WidgetHolder(toField, true);
    formContainer.addItem(toHolder);
    WidgetHolder fieldHolder = new WidgetHolder(resultField, false);
    formContainer.addItem(fieldHolder);
    // Called only after every holder is added, so the scroll range covers the full form.
    scrollBar.updateContentSize();
}

/**
 * Each index is stored in one byte under the record for the selected category; the fifth byte is
 * left at zero.
 */
public final void saveState() {
    byte[] state = new byte[5];
	state[0] = (byte) typeField.getSelectedIndex();
    state[1] = (byte) fromField.getSelectedIndex();
    state[2] = (byte) sizeField.getSelectedIndex();
    state[3] = (byte) toField.getSelectedIndex();
	UnitConverter.writeRecord(NavigationController.typeList.getSelectedIndex(), state);
}

/**
 * Returns quietly when the category has no record yet; the order matters because the region list
 * depends on the type and the size list depends on the type and the source.
 */
private void restoreState() {
	byte[] state = UnitConverter.readRecord(NavigationController.typeList.getSelectedIndex());
    if(state == null) return;
	typeField.setSelectedIndex(state[0]);
    Vector regions = SizeConverter.getRegions(typeField.getSelectedIndex());
    fromField.setItems(regions);
    fromField.setSelectedIndex(state[1]);
    sizeField.setItems(SizeConverter.getSizes(typeField.getSelectedIndex(), fromField.getSelectedIndex()));
    sizeField.setSelectedIndex(state[2]);
    toField.setItems(regions);
    toField.setSelectedIndex(state[3]);
	resultField.setText(SizeConverter.convertSize(typeField.getSelectedIndex(), fromField.getSelectedIndex(),
			toField.getSelectedIndex(), sizeField.getSelectedIndex()));	
}

}
