package testtree;

import entity.AnswerScalePoint;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import testtree.answerfassades.CascadedAnswersFassade;

import util.SQLString;
import util.SwingUtil;

 /**
  * Builds cascaded answer menus. Items are filed under folder paths split on "~", and the nested
  * submenus are created on demand.
  */
 public class MenuHelper {


     /* reference for leaf action + performance tuning */
     private static CascadedSingleAnswerAction menuAction;
     /**
      * These fields cache the last facade and leaf node, so consecutive leaf items for the same
      * pair share one action instance.
      */
     private static CascadedAnswersFassade menuActionAnswerFassade;
     private static QuestionNode menuActionLeafNode;

    /**
     * The item is placed under its dbFolder path below aParentMenu. An empty path puts it directly
     * into aParentMenu.
     */
    public static void insertIntoPopup (MenuElement aParentMenu, AnswerScalePoint anAnswerScalePoint, 
            final CascadedAnswersFassade aCascadedAnswersFassade,
            final QuestionNode rootQuestion) {
        final JMenuItem menuItem = newLeafMenuItem(anAnswerScalePoint, aCascadedAnswersFassade, rootQuestion);
        //figure out where to insert new item:
        insertIntoMenuStructure(aParentMenu, anAnswerScalePoint.dbFolder, menuItem);
    }
    /**
     * Return given menu folder (path) or creates a new one
     * @param aParentMenu The root menu for the first hierarchy level of the given path
     * @param menuName The name of the next hierarchy level to go down to
     * @return The containing menu
     */
    private static JMenu getMenuFolder(Object aParentMenu, String menuName) {
        // An unsupported parent type leaves this array empty. A new folder is then created, and
        // addChildMenu throws ClassCastException.
        Object[] menuComponents;
        //quickhack
        if (aParentMenu instanceof JMenu) 
            menuComponents = ((JMenu)aParentMenu).getMenuComponents();
        else if (aParentMenu instanceof JPopupMenu)
            menuComponents = ((MenuElement)aParentMenu).getSubElements();
        else if (aParentMenu instanceof List) // last chance: a plain list
            menuComponents = ((List)aParentMenu).toArray();
        else 
            menuComponents = (new Object[0]);
        for (int i = 0; i < menuComponents.length; i++) {
            Object anElement = menuComponents[i];
            // The match uses the component name, not the text. The text may be word-wrapped and
            // contain "\n", while the name always keeps the plain path component.
            if (anElement instanceof JMenu && menuName.equals(((JMenu)anElement).getName())) // found
                return (JMenu)anElement; // -> break for & return menucontainer
        }
        //create new folder since no suitable was found
        JMenu newMenu = new JMenu();
        SwingUtil.setText(newMenu, SwingUtil.wordWrap(menuName,35,"\n")); //TODO limit should be dynamic
        // The unwrapped name is stored so that later lookups of the same path component find this
        // folder.
        newMenu.setName(menuName);
        addChildMenu(aParentMenu, newMenu);
        return newMenu;
    }

    /**
     * The parent may be a JPopupMenu, JMenu or List. Any other type throws ClassCastException.
     */
    private static void addChildMenu(Object aParentMenu, JMenuItem child) {
        // "adapt"
        if (aParentMenu instanceof JPopupMenu)
            ((JPopupMenu)aParentMenu).add(child);
        else if (aParentMenu instanceof JMenu)
            ((JMenu)aParentMenu).add(child);
        else if (aParentMenu instanceof List)
            ((List)aParentMenu).add(child);
        else 
            throw new ClassCastException("MenuHelper.addChildMenu(): Neither JPopupMenu nor JMenu nor List");
    }

    private static JMenuItem newLeafMenuItem(AnswerScalePoint anAnswerScalePoint,
            final CascadedAnswersFassade aCascadedAnswersFassade,
            final QuestionNode leafNode) {
        JMenuItem menuItem = new JMenuItem();
        CascadedSingleAnswerAction action = getMenuAction(aCascadedAnswersFassade, leafNode);
        // setAction copies the action's properties onto the item, so the command and text are set
        // afterwards or they would be overwritten.
        menuItem.setAction(action);
        // The shared action cannot tell the items apart, so each item carries its own scale value
        // as the action command.
        menuItem.setActionCommand(""+anAnswerScalePoint.dbScaleValue);
        String menuDisplay = leafNode.getScalePointDisplay(anAnswerScalePoint);
        // Text that already contains line breaks is left as is. Only single-line text longer than
        // 35 characters is wrapped.
        if (menuDisplay.length() > 35 && !menuDisplay.contains("\n"))
            menuDisplay = SwingUtil.wordWrap(menuDisplay,35,"\n");
        SwingUtil.setText(menuItem,menuDisplay);
        addAccelerator(menuItem, anAnswerScalePoint.dbScaleValue);
        return menuItem;
    }

    private static CascadedSingleAnswerAction getMenuAction(
            final CascadedAnswersFassade aCascadedAnswersFassade,
            final QuestionNode leafNode) {
        // A new action is created only when the facade or the leaf differs by identity from the
        // cached pair. Otherwise the cached one is returned.
        if (menuAction == null || 
            menuActionAnswerFassade != aCascadedAnswersFassade || 
            menuActionLeafNode != leafNode) {
            // leaf node differs or 1st time call -> create new menuAction
            menuAction = new CascadedSingleAnswerAction(aCascadedAnswersFassade, leafNode);
            menuActionAnswerFassade = aCascadedAnswersFassade;
            menuActionLeafNode = leafNode;
        }
        // reuse the Action and only set the new parameters
        menuAction.setCascadedAnswerFassade(aCascadedAnswersFassade);
        menuAction.setLeafNode(leafNode);
        return menuAction;
    }

    /**
     * If there are submenus, the result is a JMenu holding them, with no action. Otherwise it is a
     * leaf item with its own CascadedAnswerAction. Submenu entries must be Components.
     */
    public static void insertMenuItemAndSubmenus( final     CascadedAnswersFassade aCascadedAnswersFassade, 
                                                            final CascadedSelectionNode aCascadedSelectionNode, 
                                                            final List aListOfMenuItems, 
                                                            final QuestionNode rootQuestion, 
                                                            final AnswerScalePoint anAnswerScalePoint, 
                                                            final List aListOfSubMenus) {
        JMenuItem menuItem = null;
        if (aListOfSubMenus.size() != 0) {
            menuItem = new JMenu();
            SwingUtil.setText(menuItem,
                    SQLString.double2String(anAnswerScalePoint.dbScaleValue) + " - " + anAnswerScalePoint.dbAnswerText);
            addAccelerator(menuItem, anAnswerScalePoint.dbScaleValue);
            Iterator i = aListOfSubMenus.iterator();
            while (i.hasNext()) {
                Component subMenu = (Component)i.next();
                menuItem.add(subMenu);
            }
        }
        else {
            menuItem = new JMenuItem();
            CascadedAnswerAction menuAction = new CascadedAnswerAction(
                    aCascadedAnswersFassade, aCascadedSelectionNode, rootQuestion, anAnswerScalePoint.dbScaleValue);
            menuItem.setAction(menuAction);
            SwingUtil.setText(menuItem,SQLString.double2String(anAnswerScalePoint.dbScaleValue) + " - " + anAnswerScalePoint.dbAnswerText);
            addAccelerator(menuItem, anAnswerScalePoint.dbScaleValue);
        }
        //figure out where to insert new item:
        insertIntoMenuStructure(aListOfMenuItems, anAnswerScalePoint.dbFolder, menuItem);
    }
    
    private static void addAccelerator(final JMenuItem menuItem,
            final double scaleValue) {
    }

    /**
     * The path must not be null. For example, "A~B" descends into folder A, then B, creating
     * either one if missing, and adds the element to B.
     */
    private static void insertIntoMenuStructure(Object parentMenu, String path, JMenuItem menuElement) {
        String[] pathComponents = new String[0];
        if (!"".equals(path)) pathComponents = path.split("~");
        for (int i = 0; i < pathComponents.length; i++) {
            parentMenu = getMenuFolder(parentMenu, pathComponents[i]);
        }
        addChildMenu(parentMenu, menuElement);
    }

    /**
     * In case the nodes for the indivdual decision nodes on second level are loaded dynamically
     * this funciton should be used to retrieve them:
     * @param scalePointNode The node representing the selection of one scale point on the previous question node
     * @param scaleValue The scale value of the selected answer
     * @return The first child of the decision node whose range contains scaleValue, or null if none matches
     */
    public static BaseNode getChildNodeForScalePoint(final BaseNode scalePointNode, final double scaleValue) {
        Enumeration decisionNodes = scalePointNode.children();
        while (decisionNodes.hasMoreElements()) {
            // Every child must be a SimpleDecisionNode, or the cast throws ClassCastException.
            SimpleDecisionNode decisionNode = (SimpleDecisionNode)(decisionNodes.nextElement()); 
            // The range is inclusive on both ends. Decision nodes without children are skipped,
            // and the first match in child order wins.
            if ((decisionNode.scaleMin <= scaleValue) && (scaleValue <= decisionNode.scaleMax)
                    && (decisionNode.getChildCount() > 0)) {
                return (BaseNode)(decisionNode.getFirstChild());
            }
        }
        return null; // child not found
    }

}
