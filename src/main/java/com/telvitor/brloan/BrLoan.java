/*
 * Turns a flat map of monthly non-bank loan statistics, kept as separate cell and id variants,
 * into a per-month summary under shorter names. The constructor fills the static variable list and
 * name map that getLoanData reads, so an instance must be built before that method is called. For
 * each variable and each of 12 months, getLoanData keeps the larger of the cell and id values, and
 * maps amount grades to range labels. main parses JSON lines from a file and prints each summary.
 */
package com.telvitor.brloan;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrLoan {
    private static List<String> candvars = new ArrayList<String>();
    private static Map<String, String> convert_ifb = new HashMap<String, String>();
    /**
     * Letter grades for amounts. A grade's position here selects the label at the same position in
     * amountgrade_ifb, so the two lists must stay the same length and order.
     */
    private static ArrayList<String> amountgrade = 
        new ArrayList<String>(Arrays.asList("na", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l"));
    private static ArrayList<String> amountgrade_ifb = 
        new ArrayList<String>(Arrays.asList("na", "[0,5k)", "[5k,10k)", "[10k,20k)", "[20k,30k)", "[30k,40k)", "[40k,50k)",
                                          "[50k,60k)", "[60k,70k)", "[70k,80k)", "[80k,90k)", "[90k,100k)", "100k+"));

    /**
     * Fills the shared static collections, so every instance reads the same list and map.
     */
    public BrLoan(){
            candvars.add("tl_m1_sub_nobank_allamount");
            candvars.add("tl_m1_sub_nobank_allorgnum");
            candvars.add("tl_m1_sub_nobank_payamount");
            candvars.add("tl_m1_sub_nobank_newallnum");
            candvars.add("tl_m1_sub_nobank_neworgnum");
            candvars.add("tl_m1_sub_nobank_passnum");         
            convert_ifb.put("allorgnum", "loanorgcnt");
            convert_ifb.put("allamount", "loanamount");
            convert_ifb.put("payamount", "loantopay");
            convert_ifb.put("neworgnum", "orgappcnt");
            convert_ifb.put("newallnum", "loanappcnt");
            convert_ifb.put("passnum", "loanaddcnt");
    }
   /**
    * Returns 72 entries: 6 variables for each of 12 months. It also writes default values into
    * mdata for any missing keys, so the caller's map is changed.
    */
   public Map<String, String> getLoanData(Map<String, String> mdata){
       Map<String, String> ndata = new HashMap<String,String>();
       for (String var : candvars){
           for(int i = 1; i <=12; i++){
               String mi_cell = "m" + i + "_cell";               
               String mi_id = "m" + i + "_id";               
               String cell_var = var.replace("m1_sub", mi_cell);
               String id_var = var.replace("m1_sub", mi_id);
               // Example: allamount with i=3 reads tl_m3_cell_nobank_allamount and
               // tl_m3_id_nobank_allamount, and writes m3_loanamount after the rename loop below.
               String ifb_var = var.replace("tl_m1_sub_nobank", "m" + i);
               for (String key : convert_ifb.keySet()) {
                   if (ifb_var.contains(key))
                       ifb_var = ifb_var.replace(key, convert_ifb.get(key));
                }
                //保证cell_var和id_var在相同时间段内是同时存在的
                if (!mdata.containsKey(cell_var)){
                    // A missing amount defaults to "na", which is grade index 0. A missing count
                    // defaults to "0", so the maximum comes from the key that is present.
                    if (cell_var.contains("amount"))
                        mdata.put(cell_var, "na");
                    else
                        mdata.put(cell_var, "0");
                }
                if (!mdata.containsKey(id_var)){
                    if (id_var.contains("amount"))
                        mdata.put(id_var, "na");
                    else
                        mdata.put(id_var, "0");
                }
               if(var.contains("amount")){                   
                   // Each value must be one of the amountgrade codes. Example: cell "c" (index 3)
                   // and id "e" (index 5) give index 5, which yields "[30k,40k)".
                   int cell_index = amountgrade.indexOf(mdata.get(cell_var));
                   int id_index = amountgrade.indexOf(mdata.get(id_var));
                   int max_index =  Math.max(cell_index, id_index);
                   ndata.put(ifb_var, amountgrade_ifb.get(max_index));
                }else{
                    // Count values must parse as integers. A non-numeric value throws
                    // NumberFormatException, which main does not catch. Example: "2" and "5" give
                    // "5".
                    int ifbvalue = Math.max(Integer.parseInt(mdata.get(cell_var)),Integer.parseInt(mdata.get(id_var)));                    
                    ndata.put(ifb_var, String.valueOf(ifbvalue));
                }
            }
       }
       return ndata;
   }
   
   public static void main(String[] args) {
       BrLoan br = new BrLoan();
       // The first command-line argument, if given, replaces the default input path.
       String fileName = args.length > 0 ? args[0] : "/home/sampleuser/Downloads/brloan_example_v2.txt";
       String line = null;
       try {
            FileReader fileReader = new FileReader(fileName);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while((line = bufferedReader.readLine()) != null) {
                // Blank lines are skipped; each other line must be a single JSON object of string fields.
                if (line.trim().isEmpty())
                    continue;
                // fastjson returns a JSONObject here, which is used as a Map. Non-string values
                // pass through the unchecked cast unchanged.
                Map<String, String> mdata = (Map) JSON.parse(line);
                Map<String, String> ndata =  br.getLoanData(mdata);
                // Prints 72 for each line, since every variable and month pair is always filled.
                System.out.println(ndata.size());
                System.out.println(ndata.toString());
                for(int i = 1; i <=12; i++){
                    String mi_loanaddcnt = "m" + i + "_loanaddcnt";
                    System.out.println(mi_loanaddcnt + ":" + ndata.get(mi_loanaddcnt));
                    String mi_orgappcnt = "m" + i + "_orgappcnt";
                    System.out.println(mi_orgappcnt + ":" + ndata.get(mi_orgappcnt));
                }
            }   
            // This is only reached when the whole file is read without an exception.
            bufferedReader.close();         
        }catch (FileNotFoundException ex) {
           System.out.println("Unable to open file '" + fileName + "'");                
        }catch (IOException ex) {
           System.out.println("Error reading file '" + fileName + "'");
       }
  }

}
