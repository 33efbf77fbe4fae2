package ibm;

import com.ibm.wmqfte.monitor.MonitorUserException;
import com.ibm.wmqfte.monitor.task.MonitorTaskException;
import com.ibm.wmqfte.utils.reply.FTEReply;

import java.util.StringTokenizer;

/**
 * Class that describes a substitution pattern.
 * The substition pattern extracts either a single token or a 
 * range of tokens from from a string defined by metadata, 
 * named by the reference name and if it that metadata
 * exists then a string containing the selected token's is returned.
 *   
 * @see MonitorTaskVarSubst 
 */

public class MonitorTaskVariableDefinition
{

   //************************************************************************//
   // Static data.                                                           //
   //************************************************************************//

   private static final int UNASSIGNED=Integer.MAX_VALUE;

   /**
    * Default separator if one is not provided. 
    */
   private static final String DEFAULT_SEPARATOR="/";

   //************************************************************************//
   // Instance data.                                                         //
   //************************************************************************//

   private String referenceName;
   /**
    * After construction both hold positive counts, and countingFromLeft records which end they
    * count from. Integer.MAX_VALUE (UNASSIGNED) in tokenStart means the whole value is used.
    */
   private int tokenStart;
   private int tokenFinish;
   private String separator;

   // Flag used to determine if the tokenization of the string is to be from
   // the left or the right
   private boolean countingFromLeft;

   //************************************************************************//
   // Constuctor                                                             //
   //************************************************************************//

  /**
   * Constructor for a definition that contains the start and the finish 
   * tokens. Uses the default "/"  as the separator.
   * @param referenceName a String containing the 
   *        reference name of property for substitution.
   * @param tokenStart a String containing the start token number. 
   *        Token numbers can not be 0. Positive numbers indicate start count at
   *        beginning of string.  Negative number indicate start count at end of 
   *        string. Therefore a range in a string that contains five tokens (0 to 4)
   *        indicated by 3 to 5 (token starts counting from 1) would be 
   *        defined as -3 to -1. 
   * @param tokenFinish a String containing the finish token number.
   *        Token numbers can not be 0. Positive numbers indicate start count at
   *        beginning of string.  Negative number indicate start count at end of 
   *        string. Therefore a range in a string that contains five tokens (0 to 4)
   *        indicated by 3 to 5 (token starts counting from 1) would be 
   *        defined as -3 to -1. 
   * @exception MonitorUserException is thrown if the token definition
   *        is not valid.
   */
   public MonitorTaskVariableDefinition(String referenceName, 
                              String tokenStart, 
                              String tokenFinish)
      throws MonitorTaskException, MonitorUserException

   { 
      this(referenceName, tokenStart, tokenFinish, DEFAULT_SEPARATOR);
   }

  /**
   * Constructor for a definition that contains the start and the finish 
   * tokens and the separator.
   * @param referenceName a String containing the 
   *        reference name of property for substitution.
   * @param tokenStart a String containing the start token number. 
   *        Token numbers can not be 0. Positive numbers indicate start count at
   *        beginning of string.  Negative number indicate start count at end of 
   *        string. Therefore a range in a string that contains five tokens (0 to 4)
   *        indicated by 3 to 5 (token starts counting from 1) would be 
   *        defined as -3 to -1. 
   * @param tokenFinish a String containing the finish token number.
   *        Token numbers can not be 0. Positive numbers indicate start count at
   *        beginning of string.  Negative number indicate start count at end of 
   *        string. Therefore a range in a string that contains five tokens (0 to 4)
   *        indicated by 3 to 5 (token starts counting from 1) would be 
   *        defined as -3 to -1. 
   * @param separator a String containing the string that the tokens will be 
   *        delimited by.
   * @exception MonitorUserException is thrown if the token definition
   *        is not valid.
   */
   public MonitorTaskVariableDefinition(String referenceName, 
                              String tokenStart, 
                              String tokenFinish, 
                              String separator)
      throws MonitorTaskException, MonitorUserException

   { 
      this.referenceName = referenceName;

      // With no start token both fields become UNASSIGNED. That passes the checks below as
      // a left count and makes parse return the whole value. The pattern admits any number of
      // digits, so a number outside int range throws NumberFormatException, not
      // MonitorUserException.
      this.tokenStart=(tokenStart!=null)?
                       Integer.parseInt(tokenStart):
                       UNASSIGNED;

      // A missing finish copies the start, so {token=2} is the range 2 to 2.
      this.tokenFinish=(tokenFinish!=null)?
                        Integer.parseInt(tokenFinish):
                        this.tokenStart;
      this.separator = separator;

      // Now check that the token requirements are valid
      // Both tokens should either be positive or negative.
      // Zero values are rejected.
      if(this.tokenStart>0&&
         this.tokenFinish>0)
      {
         countingFromLeft=true;
      }
      else
      if(this.tokenStart<0&&
         this.tokenFinish<0)
      {
         countingFromLeft=false;
         // Change to being positive numbers
         // to allow the following validation code 
         // to work without knowing if it has a negative
         // or positive range.
         this.tokenStart = -this.tokenStart;
         // After negation the finish must still be at least the start, so a range counted from the
         // right is written nearest the end first. On a/b/c/d/e, {token=-1,-3} gives c/d/e, while
         // {token=-3,-1} becomes 3 to 1 and is rejected below.
         this.tokenFinish =-this.tokenFinish;

      }
      else
      {
         // Reached when either token is zero or when one is positive and the other negative.
         throw new MonitorUserException(FTEReply.ReplyResultCode.MONITOR_SUBSITUTION_INVALID,
                                        referenceName);
      }

      // Check that range selection is valid.
      // a.k.a. the finish token is not smaller then the start token.
      if(this.tokenStart>this.tokenFinish)
      {
         // The message carries the tokens as written, e.g. "-3_-1", not the negated fields.
         throw new MonitorUserException(FTEReply.ReplyResultCode.MONITOR_SUBSITUTION_INVALID,
                                        tokenStart + "_" + tokenFinish);
         
      }
   }

   //************************************************************************//
   // Accessor methods.                                                      //
   //************************************************************************//

   /**
    * Get the reference name of that identifies the metadata that 
    * requires extracting tokens from.
    * @return String containing the name of metadata that 
    * the token extraction will occur from.
    */
   public String getReferenceName()
   {
      return referenceName;
   }

   /**
    * Get the first token that is required to be returned.
    * @return numeric indicating the token number to start the 
    * returned string from.
    * Always positive, whichever end the count starts from,
    * and will return MAX_INT if not set.
    */
   public int getTokenStart()
   {
      return tokenStart;
   }

   /**
    * Get the last token that is required to be returned.
    * @return numeric indicating the token number to end the 
    * returned string.
    * Always positive, whichever end the count starts from,
    * and will return MAX_INT if not set.
    */
   public int getTokenFinish()
   {
      return tokenFinish;
   }

   /**
    * Get the separator String that separates the tokens of the metadata
    * vaulue. 
    * @return String containing the character(s) that the 
    * meta data value that tokens will be defined by.
    */
   public String getSeparator()
   {
      return separator;
   }

   /**
    * Return a string representation of this MonitorTaskVariableDefinition object.
    * @return a String containing a representation of this 
    * MonitorTaskVariableDefinition object.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("Variable="+referenceName);

      if(tokenStart!=UNASSIGNED)
      {
         if(tokenFinish!=UNASSIGNED)
         {
            sb.append(" Tokens="+tokenStart+":"+tokenFinish);
         }
         else
         {
            sb.append(" Token="+tokenStart);
         }
         sb.append(" separator="+separator);
         sb.append(countingFromLeft?" FromLeft":" FromRight");
      }

      return sb.toString();
   }

   /**
    * Extracts from the metadata value the token substring(s) defined 
    * by the range of tokens and the separator.
    * @param original the metadata value to extract the tokens from
    * @return a String with the selected tokens, or the whole value
    * if no tokens are defined
    */
   public String parse(String original)
      throws MonitorTaskException, MonitorUserException
   {
      StringBuffer sb = new StringBuffer();

      // If tokenStart is not assigned then include the full string in 
      // the result.
      if(tokenStart != UNASSIGNED)
      {
         // Expand string into individual tokens
         StringTokenizer tokenizer = new StringTokenizer(original,separator);

         // StringTokenizer treats every character of separator as a delimiter and skips empty
         // tokens, so "/a//b/" counts 2 tokens, a and b. An empty value counts 0.
         int numTokens = tokenizer.countTokens();

         // Check that the token range defined is not bigger then the number
         // of tokens.
         if(tokenFinish>numTokens)
         {
            // tokenFinish is the farther position from whichever end is counted, so this one check
            // covers both directions. Any token request on an empty value fails here.
            throw new MonitorUserException(FTEReply.ReplyResultCode.MONITOR_SUBSITUTION_INVALID,
                                           referenceName);
         }

         // Positions of the first and last token to collect,
         // counted from the left.
         int startCollection;
         int finishCollection;

         // Single token to extract found
         if(tokenFinish==UNASSIGNED)
         {
            // Save the appropiate token to be extracted.
            // Needs a recalculation as it is a single token
            startCollection = countingFromLeft?tokenStart : (numTokens-tokenStart);
            finishCollection = startCollection;
         }
         else
         {
            // Range to be extracted
            startCollection = countingFromLeft ? tokenStart : (numTokens-tokenFinish+1);
            // Converts right counts to left positions. With 5 tokens, tokenStart 1 and tokenFinish
            // 3 give positions 3 to 5.
            finishCollection = countingFromLeft ? tokenFinish : (numTokens-tokenStart+1);
         }

         // Loop across all of the tokens.
         // When we find one that is required to be
         // included in the result they get added to 
         // the result value.              
         String token;
         // Positions are 1-based to match the token numbers.
         int index=1;
         while(tokenizer.hasMoreTokens())
         {
            token=tokenizer.nextToken();

            // If the token index is at least within the requirements
            // then add it to the result.
            if(startCollection<=index&&
               finishCollection>=index)
            {
               sb.append(token);

               // Add a separator to the result
               if(finishCollection>index)
               {
                  // A separator goes only between collected tokens, so none appears at either end.
                  // Repeated separators in the source collapse to one: "a//b" with {token=1,2}
                  // gives "a/b".
                  sb.append(separator);
               }
            }

            index++;
         }
      }
      else
      {
         // Return whole
         sb.append(original);
      }
      return sb.toString();
   }
}
