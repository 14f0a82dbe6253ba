/*
 * Done and Cancel command bar shown under the language list. Done writes the chosen language only
 * when it differs from the current one, then reloads the fonts and rebuilds the navigation
 * screens. Both commands then return to the type list.
 */
import com.torvibex.GDI.DisplayCanvas;
import com.torvibex.GDI.FontRegistry;
import com.torvibex.GDI.MenuItem;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.TabMenu;

/* This class displays a menu with done and cancel commands for the language choice */

final class FinishScreen implements SelectionListener {
    
Converter owner;
MenuItem doneCommand;
MenuItem cancelCommand;
TabMenu form;
DisplayCanvas canvas;

FinishScreen(Converter parent, DisplayCanvas canvas) {
    this.canvas = canvas;
    owner = parent;
    build();
    form.setSelectListener(this);
}

private void build() {
    
    doneCommand = new MenuItem(Localizer.getString("DONE"));
    cancelCommand = new MenuItem(Localizer.getString("CANCEL"));
    form = new TabMenu(canvas, 0, 0, canvas.getWidth(), canvas.getHeight());
    form.addTab(doneCommand, 0);
    form.addTab(cancelCommand, 2);
    //style menu 
    Converter.styleTabMenu(form);
    form.relayoutItems();
}

public final TabMenu getForm() {
    return form;
}

public final void onSelect(MenuItem item) {
    // Nothing is rebuilt if the same language is chosen again.
    if(item == doneCommand && Preferences.getLanguageId() != owner.languageScreen.languageList.getSelectedIndex()) {
	Preferences.setLanguageId(owner.languageScreen.languageList.getSelectedIndex());
        FontRegistry.reloadAll();
        owner.navigation.reload();
    }
    // Reached by both Done and Cancel.
    Converter.showList(form);
}

}
