/*
 * Ties a Swing answer panel to one QuestionNode and turns the user's picks into MultipleAnswers
 * records. Subclasses supply the chosen scale values and restore saved answers. The default
 * getMultipleAnswersList wraps those values into one record for the node. Each answer takes its
 * free comment from an optional attached text component. The static helpers build the label for a
 * scale point, placing the numeric value in front when the item asks for it.
 */
package testtree.answerfassades;

import entity.Answer;
import entity.AnswerScalePoint;
import entity.Item;
import entity.MultipleAnswers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import screen.dialogs.TestPerformanceDialog;

import testtree.QuestionNode;

import util.SQLString;

public abstract class AnswerFassade
{
  JComponent answerScalePanel;
  QuestionNode questionNode;

  private JTextComponent commentTextField;
  private TestPerformanceDialog performanceDialog;

  public AnswerFassade(JComponent answerScalePanel, QuestionNode questionNode)
  {
    this.answerScalePanel = answerScalePanel;
    this.questionNode = questionNode;
  }

  public abstract double[] getScaleValues();

  public abstract boolean setMultipleAnswers(MultipleAnswers ma);

  /**
   * Produces exactly one MultipleAnswers for questionNode, holding one Answer per scale value,
   * each with session id 0 and the same free comment; values {2.0, 5.0} give two answers, and an
   * empty array still yields a one-element list whose record has no answers.
   */
  public List<MultipleAnswers> getMultipleAnswersList()
  {
    MultipleAnswers ma = new MultipleAnswers();
    double[] scaleValues = getScaleValues();
    ma.answers = new Answer[scaleValues.length];
    ma.node = questionNode;
    for (int i = 0; i < ma.answers.length; i++)
    {
      ma.answers[i] = new Answer(questionNode
          , 0L
          , scaleValues[i], getFreeComment());
    }

    List<MultipleAnswers> maList = new ArrayList<MultipleAnswers>();
    maList.add(ma);
    return maList;
  }

  /**
   * Falls back to "" when no comment field has been attached, so answers built here get an empty
   * comment rather than text from elsewhere.
   */
  protected String getFreeComment()
  {
    if (commentTextField != null)
    {
      return commentTextField.getText();
    }
    return "";
  }

  /**
   * Ignored until setFreeCommentField has been called, so a comment restored before attaching the
   * field is dropped.
   */
  protected void setFreeComment(String comment)
  {
    if (commentTextField != null)
    {
      commentTextField.setText(comment);
    }
  }




  public JComponent getAnswerScalePanel()
  {
    return answerScalePanel;
  }


  /**
   * No-op hook that subclasses may override.
   */
  public void fassadeOnScreenAction()
  {
  }

  public void clearMutualExclusiveSelections(Object sourceOfEvent)
  {
  }

  public void setFreeCommentField(JTextComponent commentTextField)
  {
    this.commentTextField = commentTextField;
  }

  public JTextComponent getFreeCommentField()
  {
    return commentTextField;
  }

  public void setPerformanceDialog(TestPerformanceDialog performanceDialog)
  {
    this.performanceDialog = performanceDialog;
  }

  public TestPerformanceDialog getPerformanceDialog()
  {
    return performanceDialog;
  }

  /**
   * The three overloads chain down to the Item version; this one first resolves the value to the
   * node's scale point.
   */
  public static String getScalePointDisplay(QuestionNode aNode, double scaleVal)
  {
    AnswerScalePoint scalePoint = aNode.getAnswerScalePoint(scaleVal);
    return getScalePointDisplay(aNode, scalePoint);
  }


  public static String getScalePointDisplay(QuestionNode aNode
                                            , AnswerScalePoint scalePoint)
  {
    return getScalePointDisplay(aNode.getItem(), scalePoint);
  }


  /**
   * With dbShowNumericScaleValue set, the label is the value formatted by SQLString.double2String,
   * then " - ", then the answer text; otherwise it is the answer text alone.
   */
  public static String getScalePointDisplay(Item item
                                            , AnswerScalePoint scalePoint)
  {
    if (item.dbShowNumericScaleValue)
    {
      return new StringBuilder()
          .append(SQLString.double2String(scalePoint.dbScaleValue))
          .append(" - ")
          .append(scalePoint.dbAnswerText).toString();
    }
    else
    {
      return scalePoint.dbAnswerText;
    }
  }
}
