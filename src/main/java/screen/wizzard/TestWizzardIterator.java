/*
 * Runs the test wizard by holding its slide sequence and a cursor into it, and saves the collected
 * entities when the wizard ends. getNextSlide and getPreviousSlide move the cursor, and
 * getNextSlide inserts another item slide whenever a filled one is left. finishUp replaces the
 * temporary negative numbers of new answer scales, items and the instruction with free ones from
 * the persisters. It then persists everything and adds tree nodes for items that do not yet have
 * one. discardChanges clears the persister buffers instead.
 */
package screen.wizzard;

import entity.AnswerScale;
import entity.AnswerScalePoint;
import entity.Entity;
import entity.Instruction;
import entity.Item;
import entity.Test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import persister.AnswerScalePointPersister;
import persister.InstructionPersister;
import persister.ItemPersister;
import persister.PersisterFactory;
import persister.TestPersister;

import screen.frames.RootFrame;

import testtree.BaseNode;
import testtree.QuestionNode;
import testtree.TestNode;

/** 
 * Wizzard iterator for test wizzard.
 *  
 */
public class TestWizzardIterator extends WizzardIterator<Entity> {
	private PersisterFactory	persisterFactory;
	private TestNode	theTree;
	
	public TestWizzardIterator(RootFrame rootFrame) {
		this();
		// With a null rootFrame both fields stay null, and discardChanges and finishUp dereference
		// them.
		if (rootFrame!=null) {
			this.persisterFactory = rootFrame.getPersisterFactory();
			this.theTree = rootFrame.getTheTestTree();
		}
	}
	
	public TestWizzardIterator(PersisterFactory persisterFactory, TestNode theTree) {
		this();
		this.persisterFactory = persisterFactory;
		this.theTree = theTree;
	}
	
	/**
	 * Fixes the starting order Welcome, TestInfo, ItemInfo, Finish; getNextSlide inserts more
	 * ItemInfo slides before Finish.
	 */
	private TestWizzardIterator() {
		// Build wizzard
		slides.add(new WelcomeSlide());
		slides.add(new TestInfoSlide());
		slides.add(new ItemInfoSlide());
		slides.add(new FinishSlide());
		
	}
	
	@Override
	public void discardChanges() {
		persisterFactory.clearBuffers();
	}
	
	@Override
	public void finishUp() {
		
		// save new stuff
		TestPersister testPersister = persisterFactory.getTestPersister();
		persisterFactory.getAnswerScalePersister();
		AnswerScalePointPersister aspPersister = persisterFactory.getAnswerScalePointPersister();
		ItemPersister itemPersister = persisterFactory
		.getItemPersister();
		InstructionPersister instructionPersister = persisterFactory.getInstructionPersister();
		
		// find correct stuff for this step
		final Test t = (Test)this.getElement(Test.class, 1);
		List<Entity> answerScales = this.getAllElements(AnswerScale.class); 
		for (Entity e : answerScales) {
			final AnswerScale answerScale = (AnswerScale)e;
			// A negative scale number marks a scale created in the wizard; points and items
			// reference it by that temporary value until it is replaced here.
			if (answerScale.dbScaleNo < 0) {
				// replace the temporary negative scale number by the next free one
				final long tempScaleNo = answerScale.dbScaleNo;
				answerScale.dbScaleNo = persisterFactory.getAnswerScalePersister().getNextAvailableAnswerScaleNo(t);
				persisterFactory.getAnswerScalePersister().update(answerScale);
				// find all points with temp scale no
				List<Entity> answerScalePoints = this.getAllElements(AnswerScalePoint.class, new TestWizzardIterator.SelectionCondition<Entity>() {
					public boolean include(Entity e) {
						if (((AnswerScalePoint)e).dbScaleNo == tempScaleNo)  {
							return true;
						}
						return false;
					}
				});
				for (Entity asp : answerScalePoints) {
					((AnswerScalePoint)asp).dbScaleNo = answerScale.dbScaleNo;
				}

				// find all items with temp scale no
				List<Entity> items = this.getAllElements(Item.class, new TestWizzardIterator.SelectionCondition<Entity>() {
					public boolean include(Entity e) {
						if (((Item)e).dbAnswerScaleNo == tempScaleNo)  {
							return true;
						}
						return false;
					}
				});
				
				// update item with correct scale number

				for (Entity item : items) {
					((Item)item).dbAnswerScaleNo = answerScale.dbScaleNo;
				}

				
			}
		}
		
		// Points are persisted only after every temporary scale number has been rewritten, so none
		// is saved with a negative reference.
		List<Entity> answerScalePoints = this.getAllElements(AnswerScalePoint.class); 
		for (Entity asp : answerScalePoints) {
			aspPersister.update(asp);
		}
		
		List<Entity> items = this.getAllElements(Item.class);
		for (Entity itemEntity : items) {
			Item item = (Item)itemEntity;
			// Items keep their scale numbers from the loop above; only negative item numbers are
			// replaced, one free number per item.
			if (item.dbItemNo < 0) {
				// replace the temporary negative item number by the next free one
				item.dbItemNo = itemPersister.getNextAvailableItemNo(t);
			}
			itemPersister.update(item);
		}
		

		// checks if this test has been assigned an instruction id
		if (t.dbTestInstructionNo != 0) {
			// Finds the instruction whose number equals the test's, including the temporary -1 set
			// by TestInfoSlide.
			Instruction ins = (Instruction)this.getElement(Instruction.class, new TestWizzardIterator.SelectionCondition<Entity>() {
				public boolean include(Entity e) {
					if (((Instruction)e).dbInstructionNo == t.dbTestInstructionNo) {
						return true;
					}
					return false;
				}
			});
			if (ins == null) {
				// referenced instruction not found, detach it from the test
				t.dbTestInstructionNo = 0;
			} else {
				// The test's number is updated together with the instruction's, so the test saved
				// below points to the persisted instruction.
				if (ins.dbInstructionNo < 0) {
					ins.dbInstructionNo = instructionPersister.getNextAvailableInstructionNo(t);
					t.dbTestInstructionNo = ins.dbInstructionNo;
				}
				instructionPersister.update(ins);
			}
		}
		
		// Saved after the instruction so its instruction number is already final.
		testPersister.update(t);
		
		// create question nodes in test tree
		List<BaseNode> questionNodes = theTree.findNodes(QuestionNode.class);
		// Removes from the list every item whose number already has a QuestionNode, so only items
		// without a node get one below.
		for (BaseNode node : questionNodes) {
			QuestionNode questionNode = (QuestionNode)node;
			long existingItemNo = questionNode.getTreeNode().dbItemNo;
			Iterator<Entity> itemIter = items.iterator();
			while (itemIter.hasNext()) {
				Item item = (Item)itemIter.next();
				if (item.dbItemNo == existingItemNo) {
					itemIter.remove();
				}
			}
		}
		
		for (Entity item: items) {
			theTree.newQuestionNode((Item)item, persisterFactory);
		}
		
	}

	/**
	 * Index of the current slide; -1 before the first getNextSlide call, which moves it to the
	 * welcome slide at 0.
	 */
	int counter = -1;
	
	/**
	 * Field initializers run before any constructor body, so the list exists when the private
	 * constructor adds slides.
	 */
	List<Slide> slides = new ArrayList<Slide>();
	
	@Override
	public Slide getNextSlide() {
		if (counter>=0) {
			Slide currentSlide = slides.get(counter);
			counter++;
			
			// Leaving a non-empty item slide with a non-item slide next inserts a fresh
			// ItemInfoSlide; e.g. with slides Welcome, TestInfo, ItemInfo, Finish and counter 2,
			// counter becomes 3, a new slide goes in at 3 and Finish moves to 4.
			if ((currentSlide.getClass() == ItemInfoSlide.class) && (slides.get(counter).getClass() != ItemInfoSlide.class)) {
				ItemInfoSlide currentItemInfoSlide = (ItemInfoSlide)currentSlide;
				if (!currentItemInfoSlide.isEmpty()) {
					slides.add(counter, new ItemInfoSlide());
				}
			}
		} else {
			counter++;
		}
		return slides.get(counter);
	}
	
	@Override
	public Entity getCurrentElement(Class c) {
		// items correspond to the item slides, which start at slide index 2
		if (c != Item.class) {
			return super.getCurrentElement(c);
		} else {
			List<Entity> l = this.getAllElements(c);
			// Item slides start at index 2, so counter 3 maps to the second item at list index 1;
			// past the list end it returns null.
			if (l.size()>counter-2) {
				return l.get(counter-2);
			} else {
				return null;
			}
		}

	}

	@Override
	public Slide getPreviousSlide() {
		counter--;
		return slides.get(counter);
	}

	@Override
	public boolean isFinishAllowed() {
		// Finishing is allowed from the TestInfo slide at index 1 onward.
		if (counter>=1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isFirst() {
		if (counter == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isLast() {
		// Compares against the current size, which grows whenever getNextSlide inserts an item
		// slide.
		if (counter == slides.size()-1) {
			return true;
		} else {
			return false;
		}
	}

}
