package com.britevio.sa;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Class describes that facility is using to pass some informtaion to actions and checks.
 * An option is like a pair of values.
 * These Utils can be used to merge key-value based information

 */
public class Opts {

    public static String DEDUPL_KEYONLY = "T2";
    public static String INSTRUCTION_ACTION = "T3";
    public static String AUTOACTION_START_ON_DUPLICATE = "AASonDUPL";

    /**
     * build a string from map. String format:
     * 6_key_6_value_key_value
     * 6 int - key length;
     * key
     * 6 int - value length
     * value
     * @param opts
     * @return
     */
    public static String toString(Map<String,String> opts){
        StringBuffer sb=new StringBuffer();
        Set<Entry<String, String>>	set=opts.entrySet();
        Iterator<Entry<String, String>> it=set.iterator();
        while(it.hasNext()){
            Entry<String, String> en=it.next();
            //process key
            String key=en.getKey();
            addPart(sb, key);

            String value=en.getValue();
            if(value==null)
            {
                value="";
            }
            addPart(sb, value);

        }
        return sb.toString();
    }

    /**
     * Append the string form of the opts map to appendToMe.
     * returns appendToMe
     * @param appendToMe
     * @param opts
     * @return
     */
    public static StringBuffer toString(StringBuffer appendToMe,Map<String,String> opts){
        Set<Entry<String, String>> 	set=opts.entrySet();
        Iterator<Entry<String, String>> it=set.iterator();
        while(it.hasNext()){
            Entry<String, String> en=it.next();
            //process key
            String key=en.getKey();
            addPart(appendToMe, key);

            String value=en.getValue();
            if(value==null)
            {
                value="";
            }
            addPart(appendToMe, value);

        }
        return appendToMe;

    }



    private static void addPart(StringBuffer sb,String key){
            int lk=key.length();
            String lks=lk+"";
            for(int i=lks.length();i<6;i++){
                lks="0"+lks;
            }
            sb.append(lks).append(key);
    }

    /**
     * Parse string and return opts.
     * if option string is broken, the entries parsed so far are returned.
     * @param optsAsString
     * @return
     */
    public static HashMap<String,String> getFromString(String optsAsString){
        HashMap<String,String> m=new HashMap<String, String>();
        try{
            if(optsAsString.length()>6){
                 int pointer=0;
                 String keyL=null;
                 while((pointer<optsAsString.length())){
                     //key
                     keyL=optsAsString.substring(pointer,pointer+6);
                     int len=Integer.parseInt(keyL);
                     pointer+=6;
                     String key= optsAsString.substring(pointer,pointer+len);
                     pointer+=len;

                     //value
                     String valueL=optsAsString.substring(pointer,pointer+6);
                     int lenV=Integer.parseInt(valueL);
                     pointer+=6;
                     String value= optsAsString.substring(pointer,pointer+lenV);
                     pointer+=lenV;

                     m.put(key, value);
                 }
                 return m;
            }
        }catch(Throwable t){
            //not possible to parse option string
        }
        return m;

    }


    public static void main(String[] args){
        HashMap mm=new HashMap<String,String>();
        mm.put("T1", "This is a value for T1");
        mm.put("qqqT1", "This is a value for qqqT1");
        mm.put("CA44", "This is a value for CA44\nnext line for CA44\n!@#$%&^*()_");
        
        String asStr=Opts.toString(mm);
        System.out.println(asStr);

        HashMap map=Opts.getFromString(asStr);
        System.out.println(map);

    }

}
