package ibm;

import com.ibm.wmqfte.monitor.MonitorUserException;
import com.ibm.wmqfte.monitor.task.MonitorTaskException;
import com.ibm.wmqfte.utils.reply.FTEReply;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class that processes input strings for MFAF substitution
 * patterns.  Retrieves the metadata values associated with                 
 * substitution patterns and replaces them with the metadata value.         
 * Selected tokens of a metadata value can be substituted instead of
 * the whole value.
 */
public class MonitorTaskVarSubst
{

   //************************************************************************//
   // Static data.                                                           //
   //************************************************************************//

    // ******************** Substitution patterns ********************* //

   /**
    * Regex pattern for the separator string that indicates the tokens
    * are to be processed. 
    */
   private static final String SEPARATOR="\\{separator=(.)\\}";

   /*
    * Regex pattern for a number.
    */
   private static final String NUMBER="-?\\d+";

   /**
    * Regex pattern definition string for the token definition.
    */
   private static final String TOKEN="\\{token=("+NUMBER+")(?:,("+NUMBER+"))?\\}";

   /*
    * Combination of separator and token commands
    */
   private static final String COM_SEP_TOK=TOKEN+"|"+SEPARATOR+"|"+
                                     TOKEN+SEPARATOR+"|"                +
                                     SEPARATOR+TOKEN+"|";

   /**                                                                          
    * The regex pattern definition string for the Variable name.                
    */                                                                          
   private static final String PROPERTY_NAME="(\\w+)";

   /*
    * A pattern that matches "$$".  This is used to indicate that a
    * following variable pattern should not be substituted.
    */
   private static final String IGNORE_TOKEN="(\\$\\$)";

   /*
    * A pattern that matches a variable within a string.
    */
   private static final String VARIABLE=
                                                  "\\$\\{"                                 
                                                  +PROPERTY_NAME                           
                                                  +"(?:"                                   
                                                  +COM_SEP_TOK                             
                                                  +                                        
                                                  ")\\}|"                                  
                                                  +IGNORE_TOKEN;                           

   // ********************* Group names ******************************** //

   // Variable reference field in the match pattern.
   private static final int REFERENCE_NAME=1;

   // No separator in the match pattern group  with only the start token defined.
   private static final int START_TOKEN_NO_SEPARATOR=2;

   // No separator in the match pattern group with the end token defined.
   private static final int FINISH_TOKEN_NO_SEPARATOR=3;

   // Only a separator string is defined.
   private static final int SEPARATOR_ONLY=4;

   // The separator definition string occurs after the start token definition string.
   private static final int START_TOKEN_THEN_SEPARATOR=5;

   // The separator definition string occurs after the finish token definition string.
   private static final int FINISH_TOKEN_THEN_SEPARATOR=6;

   // A separator string occurs after the token definition string.
   private static final int SEPARATOR_AFTER_TOKENS=7;

   // A separator string occurs before the token definition string.
   private static final int SEPARATOR_THEN_TOKENS=8;

   // A token defining the start location occurs after the separator definition string.
   private static final int START_TOKEN_AFTER_SEPARATOR=9;

   // A token defining the finish location occurs after the separator definition string.
   private static final int FINISH_TOKEN_AFTER_SEPARATOR=10;

   // An escaping "$$" sequence was matched.
   private static final int NOT_SUBSTITUTION=11;

   // ***************************** Static references ********************* //

   // The reference to the pattern for the variable reference.
   private static final Pattern VAR_PATTERN=Pattern.compile(VARIABLE);

   // The locations of the start token within the match structure.
   private static final int[] START_TOKEN_LOCATIONS={START_TOKEN_NO_SEPARATOR,
                                                     START_TOKEN_THEN_SEPARATOR,
                                                     START_TOKEN_AFTER_SEPARATOR};

   // The locations of the finish token within the match structure.
   private static final int[] FINISH_TOKEN_LOCATIONS={FINISH_TOKEN_NO_SEPARATOR,
                                                      FINISH_TOKEN_THEN_SEPARATOR,
                                                      FINISH_TOKEN_AFTER_SEPARATOR};

   //The locations of the separator within the match structure.
   private static final int[] SEPARATOR_LOCATIONS={SEPARATOR_ONLY,
                                                   SEPARATOR_AFTER_TOKENS,
                                                   SEPARATOR_THEN_TOKENS};

    //************************************************************************
    // Static methods
    //************************************************************************

   /**
    * Construct a MonitorTaskVarSubst object.
    * @param metaData Map containing the meta data required for the 
    *                 substitution.
    * @return a MonitorTaskVarSubst object.
    */
   public static MonitorTaskVarSubst createVarSubSt(Map metaData)
   {
      return new MonitorTaskVarSubst(metaData);
   }

   //************************************************************************
   // Fields
   //************************************************************************

   /**
    * Meta data used to extract the variable and perform a substitution.
    */
   Map metaData=null;

   //************************************************************************
   // Constructor
   //************************************************************************

   /**                                                                          
    * Private constuctor.                                                        
    * @param metaData meta data used to find the substitution value.             
    */                                                                          
   private MonitorTaskVarSubst(Map metaData)
   {                                                                            
      // The map is held as given and read at each substitution. A null map makes every variable
      // reference throw MonitorUserException.
      this.metaData=metaData;
   }

   //************************************************************************
   // Instance methods
   //************************************************************************


   /**
    * Provide substitution for a given input String.
    * The input String is searched for the Variable pattern 
    * identified by the string ${VARNAME{token=AAAA,BBBB}{separator=C}} where
    * VARNAME is the name of the variable that the substitution is to be
    * performed on. AAAA is the start token to be substituted.  BBBB is the
    * finish token to be substituted.  C is the single character that
    * separates the tokens. The separator definition can also be placed
    * before the token definition.
    * The start token (AAAA) and the end token (BBBB) can either be a 
    * natural number (ie a token greater than zero) that counts from the
    * start (i.e. the left) of the string or a negative natural number that
    * counts from the end (i.e. count from right to left).  If the start and 
    * finish tokens are defined as the same number the substitution results
    * in that one token being returned.  
    * The end token can be omitted, in which case only the start token
    * is returned.
    * If the separator is omitted then a separator of "/" is assumed.
    * If the token and separator definitions are omitted 
    * then the entire value of the variable will be substituted.
    *
    * If a substitution has been made, the result is searched again for
    * further variables.  At most three passes are made; variables left
    * after the last pass remain in the result.
    *
    * To suppress any substitution the the string ${VARNAME} would be
    * represented by $${VARNAME}
    * @param original a String containing one or more Variable patterns.
    * @return a String where any substitution patterns have been replaced by 
    * the metadata value. 
    * @exception MonitorTaskException is thrown if the substitution can not be 
    * performed. 
    * @exception MonitorUserException is thrown as the metadata associated
    * with the particular reference alias can not be found. 
    */
   public String substitution(String original)
      throws MonitorTaskException, MonitorUserException
   {
      // Returns the input unchanged when it holds no variable or only "$$" escapes. The "$$" is
      // not reduced to "$", so "$${X}" comes back as "$${X}".
      return internalSubstitution(original,1);
   }

   /**
    * Performs one pass of the substitution described in
    * {@link #substitution(String)} and recurses for the further passes.
    * @param original a String containing one or more Variable patterns.
    * @param level is an indication of the current level of recursion
    * @return a String where any substitution patterns have been replaced by 
    * the metadata value. 
    * @exception MonitorTaskException is thrown if the substitution can not be 
    * performed. 
    * @exception MonitorUserException is thrown as the metadata associated
    * with the particular reference alias can not be found. 
    */
   private String internalSubstitution(String original,int level)
      throws MonitorTaskException, MonitorUserException
   {
      String retStr;

      StringBuffer sb = new StringBuffer();
      boolean changed=false;

      // Group numbers follow the order of the alternatives in VARIABLE. Group 1 is the name, 2-3
      // the bare token, 4 the bare separator, 5-7 token then separator, 8-10 separator then token,
      // and 11 the "$$" escape. The empty last alternative lets a plain ${NAME} match. Any change
      // to the pattern must renumber the group constants.
      Matcher match = VAR_PATTERN.matcher(original);

      int prevEndPoint = 0;
      // Because "$$" is itself a match, find() resumes after it, so the "${" that follows is never
      // taken as a variable. This holds again on every later pass.
      while (match.find())
      {
         // An escaping "$$" has been found; the text is left as it is.
         if(match.group(NOT_SUBSTITUTION)!=null)
         {
            // prevEndPoint is not moved, so the escape and the text after it are copied by the
            // next substring from prevEndPoint.
            continue;
         }

         changed=true;

         // Get group definition from the match
         MonitorTaskVariableDefinition varDefinition = translate(match);

         // Copies the literal text between the previous substituted match and this one.
         sb.append(original.substring(prevEndPoint, match.start()));
         // An unknown variable or an invalid token range throws out of the whole call, so no
         // partly substituted string is returned.
         sb.append(evaluateVariable(varDefinition));
         prevEndPoint = match.end();
      }

      if(changed)
      {
         // Appends the tail after the last substituted variable.
         sb.append(original.substring(prevEndPoint));

         // Allow three levels of recursive pass 
         if(level<3)
         {
            // Metadata values may themselves contain ${...}, and the next pass resolves them.
            // Passes 1 to 3 run. A value still holding variables after the third, such as one that
            // refers to itself, is returned with them left in.
            retStr = internalSubstitution(sb.toString(),level+1);
         }
         else
         {
            retStr=sb.toString();
         }
      }
      else
      {
         retStr=original;
      }

      return retStr;
   }

   /**
    * Takes a group of references from a match and
    * produces a MonitorTaskVariableDefinition.
    * @param match description of the a possible substitution pattern
    * @return a MonitorTaskVariableDefinition that describes the substitution pattern.
    * @exception MonitorTaskException is thrown if the substitution can not be 
    * performed. 
    * @exception MonitorUserException is thrown if the token definition
    * is not valid. 
    */
   private MonitorTaskVariableDefinition translate(Matcher match)
      throws MonitorTaskException, MonitorUserException
   {
      // Extract the variable reference
      String referenceName=match.group(REFERENCE_NAME);

      // Extract the token information.
      String startToken = findParameter(match, START_TOKEN_LOCATIONS);
      // Null when only one token is given; the definition then treats the finish as equal to the
      // start.
      String finishToken = findParameter(match, FINISH_TOKEN_LOCATIONS);

      // Find the separator string
      String separator = findParameter(match, SEPARATOR_LOCATIONS);

      // Determine if a separator was found
      // Create the Substitution Class

      return (separator != null)?
              new MonitorTaskVariableDefinition(referenceName,startToken,finishToken,separator):
              new MonitorTaskVariableDefinition(referenceName,startToken,finishToken);
   }

   /**
    * Takes a array of location hints and finds the first one that
    * matches.
    * @param match description of the a possible substitution pattern
    * @param locations array of locations that the parameter can be located.
    * @return string representing the parameter within the match. 
    */
   private String findParameter(Matcher match, int[] locations)
   {
      String token = null;

      for(int location:locations)
      {
         // Only one alternative of the pattern can match, so at most one of the listed groups is
         // non-null. The result is that group, or null when this part is not given.
         token = match.group(location);

         if(token != null)
         {
            break;
         }
      }
      // Return Value
      return token;
   }

   /**
    * Evaluate the Substution pattern.  Extracts the information required to perform
    * the Substitution and performs the substitution.
    * @param varDefinition definition of the variable for substitution
    * @return a String containing the string after substitution has occurred.
    * @exception MonitorUserException is thrown as the metadata associated
    * with the particular reference alias can not be found. 
    */
   private String evaluateVariable(MonitorTaskVariableDefinition varDefinition)
      throws MonitorTaskException, MonitorUserException
   {
      String variableValue=null;

      if(metaData != null)
      {
         // The name is uppercased before lookup, so the map must be keyed in upper case;
         // ${agentName} and ${AGENTNAME} both read "AGENTNAME". A value that is not a String
         // throws ClassCastException.
         variableValue=(String)metaData.get(varDefinition.getReferenceName().toUpperCase());
      }

      // An absent key and a null value are treated alike: both throw with the name as written in
      // the pattern.
      if(variableValue==null)
      {
         throw new MonitorUserException(FTEReply.ReplyResultCode.MONITOR_TASK_VAR_SUBSITUTION,
                                        varDefinition.getReferenceName());
      }

      // Extract the requested tokens from the metadata value
      return varDefinition.parse(variableValue);
   }
}
