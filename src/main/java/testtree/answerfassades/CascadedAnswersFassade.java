/*
 * Records picks for one or more question nodes through a chain of answer components, either
 * buttons or a list. Each addAnswer stores an Answer in two maps, one keyed by node and one keyed
 * by the component that shows it, and then updates the display. A button gets the label and the
 * next button is revealed; a list gets the text inserted at the top. Removing a button's answer
 * hides that button and looks it up through the component map to drop it from its node's list.
 * getMultipleAnswersList reads only the node map, which is why getScaleValues returns nothing.
 */
package testtree.answerfassades;

import entity.Answer;
import entity.MultipleAnswers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

import testtree.QuestionNode;

import util.SwingUtil;

public class CascadedAnswersFassade
    extends AnswerFassade
{
  /**
   * First answer component; clearAnswers returns to it and only it is reset on screen.
   */
  private JComponent answerComponent;
  /**
   * QuestionNode to List of Answer, kept in the order the answers were added for that node.
   */
  private Map answerMapNode = new HashMap();
  /**
   * Component to the Answer it currently shows, used to replace or remove that answer.
   */
  private Map answerMapComponent = new HashMap();
  /**
   * Component that the next addAnswer writes into; showNextButton advances it.
   */
  private JComponent currentAnswerComponent;
  /**
   * Parallel to deleteButtons: delete button i belongs to answer component i, and
   * toggleVisibilityOfDeleteButtons relies on equal lengths.
   */
  private JComponent[] answerComponents;
  private JButton[] deleteButtons;

  /**
   * Empty because answers live in the maps; the overridden getMultipleAnswersList never calls
   * this.
   */
  public double[] getScaleValues()
  {
    return new double[0];
  }

  /**
   * Only the first component's display is reset, and it becomes the current one again. The
   * visibility of the other components and delete buttons is left as it is.
   */
  public void clearAnswers()
  {
    answerMapComponent.clear();
    answerMapNode.clear();
    setCurrentAnswerComponent(answerComponent);

    if (answerComponent != null)
    {
      if (answerComponent instanceof JList)
      {
        getListModel().clear();
      }
      if (answerComponent instanceof JButton)
      {
        ((JButton)answerComponent).setText("");
      }
    }
  }

  /**
   * The cast holds because the constructor installs a DefaultListModel on a JList first component;
   * callers must check that answerComponent is a JList.
   */
  private DefaultListModel getListModel()
  {
    return (DefaultListModel) (((JList) answerComponent).getModel());
  }

  public void addAnswer(QuestionNode aNode, double scaleVal)
  {
    Answer anAnswer = new Answer();
    anAnswer.dbFreeComment = "";
    anAnswer.dbTestSessionId = 0;
    anAnswer.dbTreeNodeNo = aNode.getTreeNode().dbTreeNodeNo;
    anAnswer.dbTreeNodePath = aNode.getPathAsNodeNumberString();
    anAnswer.dbAnswerScaleValue = scaleVal;
    anAnswer.dbTestId = aNode.getTest().dbId;
    anAnswer.dbAnswerScaleNo = aNode.getItem().dbAnswerScaleNo;
    anAnswer.dbItemNo = aNode.getItem().dbItemNo;
    // Must run before the display update, since it keys the answer by currentAnswerComponent,
    // which showNextButton then moves on.
    add2MultiAnswer(aNode, anAnswer);

    if (currentAnswerComponent != null)
    {
      if (currentAnswerComponent instanceof JButton)
      {
        SwingUtil.setStyledText((JButton) currentAnswerComponent
                                , getScalePointDisplay(aNode, scaleVal));
        showNextButton();
      }
      else if (currentAnswerComponent instanceof JList)
      {
        JList answerListBox = (JList) currentAnswerComponent;
        String scaleText =
            getScalePointDisplay(aNode, scaleVal);
        // The list stores the raw form of the label, and the insert at index 0 puts the newest
        // answer on top.
        String answerDisplayText = SwingUtil.getRawText(scaleText);
        ((DefaultListModel) (answerListBox.getModel())).insertElementAt(answerDisplayText,
            0);
      }
    }
  }

  /**
   * Finds the clicked button by identity; an unknown button changes nothing. The cast at the
   * removal call requires answer component i to be a JButton.
   */
  public void removeAnswer(QuestionNode aNode, JButton deleteButton)
  {
    if (deleteButtons == null) return;
    int deleteIndex = 0;
    while ( (deleteIndex < deleteButtons.length)
             && (deleteButton != deleteButtons[deleteIndex]) )  deleteIndex++;

    if (deleteIndex == deleteButtons.length)  return;

    deleteButtons[deleteIndex].setVisible(false);
    answerComponents[deleteIndex].setVisible(false);
    removeAnswerFromMaps(aNode, (JButton) answerComponents[deleteIndex]);
    toggleVisibilityOfDeleteButtons();
  }

  private void removeAnswerFromMaps(QuestionNode aNode, JButton answerButton)
  {
    // List.remove uses equals, so the node's entry that matches the button's answer is the one
    // removed.
    List answers = (List) answerMapNode.get(aNode);
    if (answers != null)
    {
      Answer answer = (Answer) answerMapComponent.get(answerButton);
      if (answer != null)  answers.remove(answer);
    }
    answerMapComponent.remove(answerButton);
  }

  /**
   * Three buttons with the current at index 1: index 2 is shown and becomes current. At the last
   * index nothing changes, so further picks replace that button's answer.
   */
  private void showNextButton()
  {
    if (answerComponents == null) return;
    for (int i = 0; i < answerComponents.length; i++)
    {
      if (answerComponents[i] == currentAnswerComponent)
      {
        if ( (i + 1) < answerComponents.length)
        {
          answerComponents[i+1].setVisible(true);
          // Called after setVisible so the newly shown component is counted.
          toggleVisibilityOfDeleteButtons();
          setCurrentAnswerComponent(answerComponents[i+1]);
        }
        break;
      }
    }
  }

  /**
   * Mirrors the visibility of the answer components onto their delete buttons: visible components
   * at 0 and 1 show both delete buttons, while component 0 alone leaves its button hidden.
   */
  private void toggleVisibilityOfDeleteButtons()
  {
    if (deleteButtons == null) return;
    int visCnt = 0;
    JButton lastEnabledDeleteButton = null;
    for (int i = 0; i < answerComponents.length; i++)
    {
      if (answerComponents[i].isVisible())
      {
        visCnt++;
        deleteButtons[i].setVisible(true);
        lastEnabledDeleteButton = deleteButtons[i];
      }
      else
      {
        deleteButtons[i].setVisible(false);
      }
    }
    // a single remaining answer cannot be deleted
    if (visCnt == 1)
    {
      lastEnabledDeleteButton.setVisible(false);
    }
  }

  private void add2MultiAnswer(QuestionNode aNode, Answer anAnswer)
  {
    List answers = (List) answerMapNode.get(aNode);
    if (answers == null) answers = new ArrayList();
    Answer answer = (Answer) answerMapComponent.get(currentAnswerComponent);
    // Drops the answer this button showed before, so re-answering replaces it rather than
    // appending. A list shows every answer, so there each one is kept.
    if (answer != null && !(currentAnswerComponent instanceof JList))   answers.remove(answer);
    answers.add(anAnswer);
    // The put is needed when the list was just created above; for an existing list it stores the
    // same object again.
    answerMapNode.put(aNode, answers);
    answerMapComponent.put(currentAnswerComponent, anAnswer);
  }

  /**
   * One record per node in HashMap order, so the order of nodes in the result is not fixed.
   */
  public List getMultipleAnswersList()
  {
    List resultList = new ArrayList();
    Iterator iter = answerMapNode.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry) iter.next();
      QuestionNode aNode = (QuestionNode) entry.getKey();
      List answers = (List) entry.getValue();
      MultipleAnswers ma = new MultipleAnswers();
      ma.node = aNode;
      ma.answers = (Answer[]) answers.toArray(new Answer[0]);
      for (int i = 0; i < ma.answers.length; i++)
      {
        // Writes the current comment into the stored Answer objects themselves, so all answers of
        // every node carry the same comment.
        ma.answers[i].dbFreeComment = getFreeComment();
      }
      resultList.add(ma);
    }
    return resultList;
  }

  public void fassadeOnScreenAction()
  {
    if (answerComponent != null)
    {
      boolean isButton = (answerComponent instanceof JButton);
      if (isButton)
      {
      }
      else
      {
      }
    }
  }

  /**
   * Returns false for a null record or node, or when a fixed questionNode has a different tree
   * node number. With no questionNode, answers go to ma.node. Answers are added on top of existing
   * ones and advance the chain, so two answers fill buttons 0 and 1 and reveal button 2. Only the
   * first answer's comment is restored.
   */
  public boolean setMultipleAnswers(MultipleAnswers ma)
  {
    if ( (ma != null) && (ma.node != null))
    {
      if (questionNode != null)
      {
        if (questionNode.getTreeNode().dbTreeNodeNo == ma.node.
            getTreeNode().dbTreeNodeNo)
        {
          for (int i = 0; i < ma.answers.length; i++)
          {
            addAnswer(questionNode, ma.answers[i].dbAnswerScaleValue);
          }
          if (ma.answers.length > 0)
          {
            setFreeComment(ma.answers[0].dbFreeComment);
          }
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        for (int i = 0; i < ma.answers.length; i++)
        {
          addAnswer(ma.node, ma.answers[i].dbAnswerScaleValue);
        }
        if (ma.answers.length > 0)
        {
          setFreeComment(ma.answers[0].dbFreeComment);
        }
        return true;
      }
    }
    return false;
  }

  /**
   * With null or empty components there is no current component, and addAnswer only updates the
   * maps. A JList first component gets a DefaultListModel if it lacks one, because getListModel
   * and addAnswer cast to it.
   */
  public CascadedAnswersFassade(JPanel answerScalePanel
                                , QuestionNode questionNode
                                , JComponent[] answerComponents
                                , JButton[] deleteButtons)
  {
    super(answerScalePanel, questionNode);
    this.answerComponents = answerComponents;
    if ( (answerComponents != null) && (answerComponents.length > 0))
    {
      this.answerComponent = this.answerComponents[0];
      setCurrentAnswerComponent(answerComponents[0]);
    }
    this.deleteButtons = deleteButtons;

    if ( (answerComponent != null) && (answerComponent instanceof JList)
        && (!(((JList) answerComponent).getModel() instanceof DefaultListModel)))
    {
      ((JList) answerComponent).setModel(new DefaultListModel());
    }
  }

  public void setCurrentAnswerComponent(JComponent currentAnswerComponent)
  {
    this.currentAnswerComponent = currentAnswerComponent;
  }
}
