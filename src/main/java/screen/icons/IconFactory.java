/*
 * Maps tree nodes, entities and plain names to icons loaded from resources beside this class; the
 * node and entity overloads derive a name and delegate to the string overload.
 */
package screen.icons;

import entity.AnswerScalePoint;
import entity.Entity;
import entity.Item;
import entity.TreeNode;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import testtree.BaseNode;

/**
 * Icons können aus den mitgelieferten Dateien geladen werden
 * <br> <br>Klassenstruktur:
 * +-- IconFactory
 */


public class IconFactory {

	public static Icon getIcon( BaseNode baseNode ) {
		// Cuts nine characters off the full class name, so a node of class testtree.QuestionNode
		// gives QuestionNode.
		return getIcon( baseNode.getClass().getName().substring( 9 ));
	}

	public static Icon getIcon( Entity entity ) {
		if ( entity instanceof Item )
			return getIcon( "QuestionNode" );
		else
			if ( entity instanceof AnswerScalePoint )
				return getIcon( "SimpleDecisionNode" );
			else	{
				if ( entity instanceof TreeNode ) {
					return getIcon( ((TreeNode) entity).dbNodeType );
				}
				else
					return null;
			}
	}

  public static Icon getIcon(final String aIconName) {
    try	{
      String iconName = aIconName;
      // A name without .png gets .gif appended, so QuestionNode loads QuestionNode.gif; any
      // exception, including one from a null name, is printed and null is returned.
      if ( !iconName.endsWith(".png")) {
        iconName += ".gif";
      }
      return new ImageIcon(IconFactory.class.getResource(iconName));
    }
    catch (final Exception e) {
      e.printStackTrace( System.err);
    }
    return null;
	}

}
