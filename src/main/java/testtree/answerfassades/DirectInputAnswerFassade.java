/*
 * Lets the user type a scale value or an answer text and matches it against the item's scale
 * points. Matched values are kept in listboxEntries, which stays parallel to the rows of the JList
 * model. For multi-answer items, listeners on the entry button and both fields add an entry, and
 * the delete button removes the selected row. Single-answer items get no listeners. For them,
 * getScaleValues reads the fields when called, replaces the single entry and rewrites the fields
 * to the matched point.
 */
package testtree.answerfassades;

import entity.AnswerScalePoint;
import entity.Item;
import entity.MultipleAnswers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import testtree.QuestionNode;

import util.SQLString;
import util.SwingUtil;

public class DirectInputAnswerFassade
    extends AnswerFassade
{
  /**
   * Doubles in the same order as the list model's rows; every add, remove and clear touches both,
   * so removal by index stays aligned.
   */
  List listboxEntries = new ArrayList();
  private JTextField scaleNoInputField;
  private JButton entryButton;
  private JTextField answerTextInputField;
  private JList answerList;
  private List scalePoints;
  private JButton deleteButton;
  private Item item;

  /**
   * Has side effects for single-answer items: it re-reads the fields, clears the old entry and
   * adds the match. Input matching no scale point yields an empty array.
   */
  public double[] getScaleValues()
  {
    if (!item.dbMultiAnswerAllowed)
    {
      addNewValue();
    }
    double[] scaleValues = new double[listboxEntries.size()];
    Iterator answers = listboxEntries.iterator();
    for (int i = 0; i < scaleValues.length; i++)
    {
      Number answer = (Number) answers.next();
      scaleValues[i] = answer.doubleValue();
    }
    return scaleValues;
  }

  public DirectInputAnswerFassade(Item item
                                  , List scalePoints
                                  , JPanel answerPanel
                                  , JTextField scaleNoInputField
                                  , JTextField answerTextInputField
                                  , JButton entryButton
                                  , JButton deleteButton
                                  , JList answerList
                                  , QuestionNode questionNode)
  {
    super(answerPanel, questionNode);
    this.item = item;
    this.scalePoints = scalePoints;
    this.scaleNoInputField = scaleNoInputField;
    this.answerTextInputField = answerTextInputField;
    this.entryButton = entryButton;
    this.deleteButton = deleteButton;
    this.answerList = answerList;

    ActionListener addEntryActionListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addNewValue();
      }
    };
    // Only multi-answer items react to input events; single-answer input is picked up in
    // getScaleValues.
    if (item.dbMultiAnswerAllowed)
    {
      entryButton.addActionListener(addEntryActionListener);
      answerTextInputField.addActionListener(addEntryActionListener);
      scaleNoInputField.addActionListener(addEntryActionListener);
      ActionListener deleteEntryActionListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          removeSelectedValue();
        }
      };
      deleteButton.addActionListener(deleteEntryActionListener);
    }
  }

  private void removeSelectedValue()
  {
    // -1 means no row is selected, and then nothing is removed.
    int selectedIndex = answerList.getSelectedIndex();
    if (selectedIndex != -1)
    {
      ((DefaultListModel) answerList.getModel()).removeElementAt(selectedIndex);
      listboxEntries.remove(selectedIndex);
    }
  }

  private void addNewValue()
  {
    String scaleNoText = scaleNoInputField.getText();
    // Double.MIN_VALUE, the smallest positive double, is kept when parsing fails, so matching then
    // falls to the answer text unless a scale point has exactly that value.
    double scaleValue = Double.MIN_VALUE;
    try
    {
      scaleValue = Double.parseDouble(scaleNoText);
    }
    catch (NumberFormatException e)
    {
    }
    String answerText = answerTextInputField.getText();
    addNewValue(scaleValue, answerText);
  }

  /**
   * For a single-answer item the previous entry is cleared even if nothing matches, which leaves
   * the list empty. Empty text never matches by text. For multi-answer items the fields are
   * emptied whether or not a match was found.
   */
  private void addNewValue(double scaleValue, String answerText)
  {
    if ( (listboxEntries.size() > 0) && (!item.dbMultiAnswerAllowed))
    {
      listboxEntries.clear();
      ( (DefaultListModel) answerList.getModel()).clear();
    }

    // the first scale point matching either the value or the answer text wins
    Iterator scalePointIterator = scalePoints.iterator();
    while (scalePointIterator.hasNext())
    {
      AnswerScalePoint scalePoint = (AnswerScalePoint)
        scalePointIterator.next();
      String answerTextRaw = SwingUtil.getRawText(scalePoint.dbAnswerText
                                                , true);
      if ( (scalePoint.dbScaleValue == scaleValue)
          || (answerText.length() > 0 && answerTextRaw.equalsIgnoreCase(answerText)))
      {
        if (!item.dbMultiAnswerAllowed)
        {
          scaleNoInputField.setText(SQLString.double2String(scalePoint.
              dbScaleValue));
          answerTextInputField.setText(answerTextRaw);
        }
        // Double.equals compares values, so entering the same scale value twice adds one row.
        if (!listboxEntries.contains(new Double(scalePoint.dbScaleValue)))
        {
          ( (DefaultListModel) answerList.getModel()).addElement(
              getScalePointDisplay(questionNode, scalePoint.dbScaleValue));
          listboxEntries.add(new Double(scalePoint.dbScaleValue));
        }
        break;
      }
    }
    if (item.dbMultiAnswerAllowed)
    {
      scaleNoInputField.setText("");
      answerTextInputField.setText("");
    }
  }


  /**
   * Answers are matched by value only (empty text). For a single-answer item each call replaces
   * the previous one, so only the last matching value remains. The comment comes from the first
   * answer.
   */
  public boolean setMultipleAnswers(MultipleAnswers ma)
  {
    if ( (ma == null) || (ma.answers.length == 0))
    {
      return false;
    }
    else
    {
      for (int i = 0; i < ma.answers.length; i++)
      {
        addNewValue(ma.answers[i].dbAnswerScaleValue, "");
      }
      setFreeComment(ma.answers[0].dbFreeComment);
      return true;
    }
  }
}
