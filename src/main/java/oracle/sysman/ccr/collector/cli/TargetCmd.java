package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Abstract super class for enable_target and disable_target
 * commands implementation
 */
public abstract class TargetCmd extends CollectorCliCmd
{

  // message bundle
  protected static MessageBundle s_bundle = MessageBundle
                                              .getInstance("oracle.sysman.ccr.collector.cli.Cli");

  private static Logger          s_log    = null;

  /**
   * Constructor
   * 
   * @throws CommandException
   */
  public TargetCmd() throws CommandException
  {

    super();
    
    // The order is: logging, then the authentication key, then discovery, target processing and
    // metadata processing. Every subclass therefore runs a full discovery when it is constructed.
    Collector.configLogging();

    try
    {

      SecurityMgr.getInstance().getAuthenticationKey();
    }
    catch (AuthenticationFailure e)
    {

      // An authentication failure aborts construction, carrying the failure's own message.
      throw new TargetCmdException(e.getMessage());

    }

    TargetManager trgtMgr = TargetManager.getInstance();
    
    trgtMgr.discover();
    
    trgtMgr.processTargets();  
    
    trgtMgr.processTargetMetadata();

  }

  /**
   * Default prompt; subclasses provide their own.
   */
  public String getInputPropmt()
  {
    return "";
  }

  abstract protected String getCommandName();

  /**
   * Writes the given custom targets map through the target manager.
   */
  protected void writeCustomTargets(HashMap typeToCustomTrgtMap)
                                                                throws TargetCmdException
  {

    try
    {
      // An IOException becomes a TargetCmdException with a localized message and the cause
      // attached.
      TargetManager.getInstance().writeCustomTargets(typeToCustomTrgtMap);

    }
    catch (IOException e)
    {
      throw new TargetCmdException(s_bundle.getMessage(CliMsgID.CUSTOM_TARGETS_WRITE_ERR,
                                                       false),
                                   e);

    }

  }

  /**
   * returns targets to the display
   * 
   * @param targets
   * @param numTargets_map
   * @return
   */
  protected String[] getDisplayTargetList(Vector targets, int[] numTargets_map)
                                                                            throws TargetCmdException
  {

    // Returns the title line followed by one line per target not collected by the anonymous
    // central collector. numTargets_map[k] receives the Vector index of the target shown as number
    // k. E.g. for [A (anonymous), B, C], B is shown as 0 and C as 1, and the map holds {1, 2}.
    TargetManager trgtMgr = TargetManager.getInstance();
    int targetArrSize = targets.size();
    // List to hold the final display list
    List trgsList = new ArrayList();

    // to hold the formatted type name length
    int typeFieldLen = 0;
    // Constant serial number field length
    final int SNoFieldLen = 4;

    String targetHome = null;
    Target tr = null;

    // iterate over the targets to set the column lengths
    for (int i = 0; i < targetArrSize; i++)
    {
      // The first pass sizes the type column to the longest display name among the shown targets
      // only.
      tr = (Target) targets.get(i);
      if (!tr.isCollectedByAnonymousCentralCollector())
      {
        String trgtDispNm = trgtMgr.getTargetTypeDisplayName(tr.getTargetType());
  
        int dispTypeLen = trgtDispNm.length();
        // check for type field length
        if (dispTypeLen > typeFieldLen)
        {
          typeFieldLen = dispTypeLen;
        }
      }
    }
    // add the title
    trgsList.add(getTargetListTitle(SNoFieldLen, typeFieldLen));

    int ndx = 0;

    // add all the targets to the display list
    for (int i = 0; i < targetArrSize; i++)
    {
      tr = (Target) targets.get(i);
      if (!tr.isCollectedByAnonymousCentralCollector())
      {
        String trgtDispNm = trgtMgr.getTargetTypeDisplayName(tr.getTargetType());
  
        // Rows whose type is "Oracle Home" get no " at <home>" suffix.
        if (trgtDispNm.equals("Oracle Home"))
        {
          targetHome = "";
        }
        else
        {
          targetHome = " "
                       + s_bundle.getMessage(CliMsgID.AT, false)
                       + " "
                       + tr.getTargetHome();
        }
  
        String trgtList = formatString(String.valueOf(ndx),
                                       trgtDispNm,
                                       tr.getTargetName() + targetHome,
                                       SNoFieldLen,
                                       typeFieldLen);
        trgsList.add(trgtList);
  
        // mapping the index in the display list to the index in the target array
        // list
        numTargets_map[ndx] = i;
        // ndx counts only shown targets, so display numbers run from 0 with no gaps.
        ndx++;
      }
    }
    return (String[])trgsList.toArray(new String[trgsList.size()]);
  }

  /**
   * returns the target list titles
   * 
   * @param SNoFieldLen
   * @param typeFieldLen
   * @return
   */
  private String getTargetListTitle(int SNoFieldLen, int typeFieldLen)
  {
    // get the localized strings for column headers from the resource bundle
    String typeTxt = s_bundle.getMessage(CliMsgID.CATEGORY, false);
    String SNoTxt = s_bundle.getMessage(CliMsgID.SNO, false);
    String trgtNmTxt = s_bundle.getMessage(CliMsgID.TARGET_NAME, false);

    // typeFieldLen must be at least the length of the type title
    if ((typeFieldLen < typeTxt.length()))
    {
      typeFieldLen = typeTxt.length();
    }

    // SNoFieldLen should be at least the length of the SNo title
    if ((SNoFieldLen < SNoTxt.length()))
    {
      SNoFieldLen = SNoTxt.length();
    }

    return formatString(SNoTxt,
                        typeTxt,
                        trgtNmTxt,
                        SNoFieldLen,
                        typeFieldLen);
  }

  /**
   * formats the strings
   * 
   * @param SNoVal
   * @param typeVal
   * @param trgtVal
   * @param SNoFieldLen
   * @param typeFieldLen
   * @return
   */
  private String formatString(String SNoVal,
                              String typeVal,
                              String trgtVal,
                              int SNoFieldLen,
                              int typeFieldLen)
  {
    // Pads each of the first two columns with spaces up to its width. Longer values are kept
    // whole, never cut. E.g. SNo "3" with width 4 gives "3   ", followed by a space, the padded
    // type, a tab and the target text.
    int padLen = 0;
    StringBuffer SNoBuf = new StringBuffer(SNoVal);
    padLen = SNoFieldLen - SNoBuf.length();
    for (int i = 0; i < padLen; i++)
    {
      SNoBuf = SNoBuf.append(' ');
    }
    StringBuffer typeBuf = new StringBuffer(typeVal);
    padLen = typeFieldLen - typeBuf.length();
    for (int i = 0; i < padLen; i++)
    {
      typeBuf = typeBuf.append(' ');
    }
    return SNoBuf
             + " "
             + typeBuf
             + "\t"
             + trgtVal;
  }

  /**
   * Remove duplicates from the given array, also sort the given array in
   * ascending order
   */
  protected int[] getUniqueElements(int[] numsArr)
  {
    // Works on a copy, so the caller's array is left unchanged. Zero or one element needs neither
    // sorting nor duplicate removal.
    int[] result = new int[numsArr.length];
    System.arraycopy(numsArr, 0, result, 0, numsArr.length);
    if (numsArr.length == 0 || numsArr.length == 1)
    {
      return result;
    }
    Arrays.sort(result);
    // After sorting, equal values are adjacent, and index is the next write slot. E.g. {3,1,3,2}
    // sorts to {1,2,3,3} and compacts to {1,2,3}.
    int index = 1;
    for (int i = 1; i < result.length; i++)
    {
      if (result[i] != result[index - 1])
      {
        result[index++] = result[i];
      }
    }
    int[] uniqueNumsArr = new int[index];
    System.arraycopy(result, 0, uniqueNumsArr, 0, index);
    return uniqueNumsArr;
  }

  /**
   * Add the passed instance of "Target" to the passed in "Map", replacing any
   * target with the same key in the map for its target type.
   * 
   * @param map
   * @param newTrgt
   */
  protected void addReplaceTarget(HashMap map, Target newTrgt)
  {
    // The map has two levels: target type → (target key → Target). The inner map is created the
    // first time a type is seen, and an entry with the same key is replaced.
    String targetType = newTrgt.getTargetType();

    // Check if map has an entry for the target type to which the new target
    // belongs to
    HashMap trgtToTargetTypeMap = (HashMap) map.get(targetType);
    if (trgtToTargetTypeMap == null)
    {
      // create a instance and add to the passed in Map
      trgtToTargetTypeMap = new HashMap();
      map.put(targetType, trgtToTargetTypeMap);
    }
    // add the new target instance identified by its key
    trgtToTargetTypeMap.put(newTrgt.getTargetKey(), newTrgt);
  }

  /**
   * removes the target from the targetMap
   * 
   * @param targetsByTypeMap
   * @param targetToDisable
   */
  protected void delTargetFrmHash(HashMap targetsByTypeMap,
                                  Target targetToDisable)
  {
    // The map must already hold an entry for the target's type, or this throws
    // NullPointerException. The type entry is dropped once its inner map becomes empty.
    HashMap trgtToTargetTypeMap = (HashMap) targetsByTypeMap.get(targetToDisable.getTargetType());
    trgtToTargetTypeMap.remove(targetToDisable.getTargetName());
    if (trgtToTargetTypeMap.isEmpty())
    {
      targetsByTypeMap.remove(targetToDisable.getTargetType());
    }
  }

  /**
   * command asks the user where to perform action, e.g. enable, or disable a target
   * @param trgts Targets list on which an action (enable/disable) is to be taken
   * @return Array of targets on which the action is to be performed
   * @throws TargetCmdException
   * @throws InterruptException
   */
  protected Target[]
      getSelectedTargets(Vector trgts)
                                      throws TargetCmdException,
                                      InterruptException
  {
    String[] trgtList = null;

    // map displayed number to array index
    int[] numTargets_mp = new int[trgts.size()];

    trgtList = getDisplayTargetList(trgts, numTargets_mp);

    // Element 0 of trgtList is the title, so valid numbers run from 0 to trgtList.length - 2.
    // Three shown targets give four lines and numbers 0 to 2.
    displayTargetList(trgtList);

    // the first line of the display list is the title
    int[] validTargetNums = getUniqueElements(getSelections(0, trgtList.length - 2));

    // Selections are sorted and free of duplicates, so each target is returned once, in display
    // order.
    Target[] slctdTrgs = new Target[validTargetNums.length];
    // get targets by the typename and target name, using the display number to
    // target array index map
    for (int ndx = 0; ndx < validTargetNums.length; ndx++)
    {
      slctdTrgs[ndx] = (Target)trgts.get(numTargets_mp[validTargetNums[ndx]]);
    }
    return slctdTrgs;
  }

  /**
   * Display the passed in target list on the standard output
   * 
   * @param trgtList
   */
  public void displayTargetList(String[] trgtList)
  {
    for (int i = 0; i < trgtList.length; i++)
    {
      System.out.println(trgtList[i]);
    }
    System.out.println("");
    System.out.println(s_bundle.getMessage(CliMsgID.TARGET_LIST_FOOTER, false));
  }

  /**
   * Prompts the user until a valid input is given or user intentionally exits
   * out of the command prompt
   * 
   * @return the selected target numbers
   * @throws InterruptException
   */
  public int[] getSelections(int min, int max) throws InterruptException
  {
    int[] validSelctions = null;
    BufferedReader stdin = null;
    // Reads from standard input. The loop ends only on valid input or an exception from
    // readString.
    stdin = new BufferedReader(new InputStreamReader(System.in));
    for (;;)
    {
      System.out.print(getInputPropmt());

      String userInput = readString(stdin);

      try
      {
        // read the input
        validSelctions = toNums(userInput);

        // If length of input array is 0, then it is invalid input
        if (validSelctions.length == 0)
        {
          // Empty input, or input of only commas, yields no numbers and is reported like a syntax
          // error.
          throw new NumberFormatException();
        }

        // Check whether all the numbers are within the valid range
        for (int i = 0; i < validSelctions.length; i++)
        {
          // Every number must lie in [min, max]. The first one outside rejects the whole entry and
          // is named in the message. Duplicates pass here and are removed by the caller.
          if (validSelctions[i] < min)
          {
            // Out of range
            throw new RangeException(String.valueOf(validSelctions[i]));
          }
          else if (validSelctions[i] > max)
          {
            throw new RangeException(String.valueOf(validSelctions[i]));
          }
        }
        // Valid list of targets entered by the user
        return validSelctions;
      }
      catch (NumberFormatException e)
      {
        // Invalid number syntax
        System.out.println(s_bundle.getMessage(CliMsgID.TARGET_LIST_INVALID_INPUT,
                                               false));
      }
      catch (RangeException e)
      {
        // Invalid number range, display context specific error message
        System.out.println(s_bundle.getMessage(CliMsgID.TARGET_NUM_OUT_OF_RANGE,
                                               false,
                                               new String[] { e.getMessage() }));
      }
    }
  }

  private int[] toNums(String stringRepr)
  {
    Vector listForm = new Vector();
    // Tokens are trimmed and empty ones skipped, so " 1, 2, ,3" gives {1, 2, 3}. A non-integer
    // token makes Integer.valueOf throw NumberFormatException.
    StringTokenizer st = new StringTokenizer(stringRepr, ",");
    while (st.hasMoreTokens())
    {
      String token = st.nextToken().trim();
      if (token.length() == 0)
      {
        continue;
      }
      listForm.add(Integer.valueOf(token));
    }
    int size = listForm.size();
    int[] intForm = new int[size];
    for (int i = 0; i < size; i++)
    {
      intForm[i] = ((Integer)listForm.get(i)).intValue();
    }
    return intForm;
  }

  protected void quickSort(Vector targets, int low, int high)
  {
    // Sorts targets[low..high] in place by target type using the case-sensitive String.compareTo.
    // A range of zero or one element returns at once, including low 0 and high -1 for an empty
    // Vector.
    if (high <= low)
      return;

    int i = low, j = high;
    // The first element is the pivot. Order among targets of the same type is not preserved.
    String pivot = ((Target) targets.get(low)).getTargetType();

    while (i < j)
    {
      while (pivot.compareTo(((Target) targets.get(i)).getTargetType()) >= 0 && i < high)
        i++;
      while (pivot.compareTo(((Target) targets.get(j)).getTargetType()) <= 0 && j > low)
        j--;
      if (i < j)
        swap(targets, i, j);
    }
    // j stops on an element ordered before the pivot, or on low. The swap puts the pivot in its
    // final place before each side is sorted.
    swap(targets,j, low);
    quickSort(targets,low, j - 1);
    quickSort(targets,j + 1, high);

  }

  private void swap(Vector targets, int left, int right)
  {
    Object temp = targets.get(left);
    targets.set(left, targets.get(right));
    targets.set(right, temp);
  }
}
