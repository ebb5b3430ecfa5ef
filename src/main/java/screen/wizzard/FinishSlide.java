/*
 * Builds the last wizard slide, a single HTML label that sums up the defined test. The label
 * starts with placeholder text; updateView stores the wizard iterator, reads the test name and the
 * counts of Item and AnswerScale elements from it, and rebuilds the label text with the German
 * singular or plural ending for each count. updateData and focusFirstComponent do nothing, so the
 * slide passes no data back. The private helpers dereference the stored iterator, so they work
 * only once updateView has set it.
 */
package screen.wizzard;

import entity.AnswerScale;
import entity.Entity;
import entity.Item;
import entity.Test;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Last slide of the wizzard. It summarizes the defined test before
 * the test tree is built.
 */
public class FinishSlide extends Slide<Entity> {

    private JLabel summaryLabel = null;
    /**
     * Null until updateView sets it; getScaleCount, getItemCount and getTestname read this field
     * and would throw NullPointerException if called earlier.
     */
    private WizzardIterator wizzardIterator;

    /**
     * This is the default constructor.  It initializes the slide.
     */
    public FinishSlide() {
        super();
        initialize();
    }

    /**
     * This method initializes this slide.
     */
    private void initialize() {
        // One constraint at grid cell (0,0) with fill BOTH and nonzero weights, so the single
        // label stretches over the whole slide.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.ipadx = 0;
        gridBagConstraints.ipady = 0;
        gridBagConstraints.insets = new Insets(3,5,3,5);
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.gridy = 0;
        summaryLabel = new JLabel();
        // Shown only until updateView replaces it with the real values.
        summaryLabel.setText("<html>Hiermit ist die Definition Ihres Tests abgeschlossen.<br><br>Sie haben folgende Informationen definiert:<ul><li>Testname: XXX<li>XXX Items<li>XXX unterschiedliche Antwortskalen</ul>Wenn Sie diesen Assistenten abschließen, wird der Testbaum gemäß Ihrer Definition aufgebaut. Der Test enthält dann alle von Ihnen angegebenen Items als Knoten und ist voll funktionsfähig. Sie können ihn jederzeit über den Test-Designer nach Ihren Vorstellungen genauer anpassen.<br><br>Wenn Sie den Testbaum jetzt erstellen möchten, klicken Sie auf 'Fertig stellen'. <br><br>Wenn Sie noch Änderungen vornehmen möchten, klicken Sie auf '&lt; Zurück'.</html>");
        this.setLayout(new GridBagLayout());
        this.setSize(new Dimension(643, 470));
        this.setToolTipText("<html>Herzlichen Glückwunsch!<br><br>Ihr Test kann jetzt erstellt werden.</html>");
        this.setPreferredSize(new Dimension(200, 200));
        this.add(summaryLabel, gridBagConstraints);
    }

    /**
     * take list of scales from wizzard iterator
     * @return number of answer scales
     */
    private int getScaleCount(){
        return wizzardIterator.getAllElements(AnswerScale.class).size();
    }

    private int getItemCount(){
        // Same counting as getScaleCount, but over Item elements.
        return wizzardIterator.getAllElements(Item.class).size();
    }

    private String getTestname(){
        // The element is cast to Test, so anything else stored there would throw
        // ClassCastException.
        return ((Test)wizzardIterator.getElement(Test.class, 1)).dbTestName;
    }

    public void focusFirstComponent(){
    }


    public String getInfoText(){
        return "<html><h1>Test-Erstellung abschließen</h1></html>";
    }

    /**
     * Update class with data currently displayed on slide to provide data for
     * upcoming slides in a consistent way.
     *
     */
    public void updateData(WizzardIterator wizzardIterator){
    }

    /**
     * Update display on the slide according to the data that is currently
     * available in memory.
     */
    public void updateView(WizzardIterator wizzardIterator){
        // Must come first, because the three helper calls below read this field.
        this.wizzardIterator = wizzardIterator;

        final String testname = getTestname();
        final int itemCount = getItemCount();
        final int scaleCount = getScaleCount();

        // Worked endings: itemCount 1 gives "1 Item" and 3 gives "3 Items"; scaleCount 1 gives
        // "Antwortskala" and 0 or 2 give "Antwortskalen". The test name is placed in the bold list
        // entry as it is.
        summaryLabel.setText("<html>Hiermit ist die Definition Ihres Tests abgeschlossen.<br><br>Sie haben folgende Informationen definiert:"
                            +"<ul>"
                            +"<li><b>Testname: "+testname+"</b>"
                            +"<li><b>"+itemCount+" Item"+(itemCount==1?"":"s")+"</b>"
                            +"<li><b>"+scaleCount+" unterschiedliche Antwortskal"+(scaleCount==1?"a":"en")+"</b>"
                            +"</ul>"
                            +"Wenn Sie diesen Assistenten abschließen, wird der Testbaum gemäß Ihrer Definition aufgebaut. "
                            +"Der Test enthält dann alle von Ihnen angegebenen Items als Knoten und ist voll funktionsfähig. "
                            +"Sie können ihn jederzeit über den Test-Designer nach Ihren Vorstellungen genauer anpassen.<br><br>"
                            +"<b>Wenn Sie den Testbaum jetzt erstellen möchten, klicken Sie auf 'Fertig stellen'.</b> <br><br>"
                            +"Wenn Sie noch Änderungen vornehmen möchten, klicken Sie auf '&lt; Zurück'.</html>");
    }

}
