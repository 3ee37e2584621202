/*
 * Holds the parsed promotion feed as parallel arrays, one slot per promotion, all indexed by the
 * same position, and shares it through one eagerly created instance. parseJSON fills the arrays
 * from the store_promotions array of a JSON object, and the list and detail screens read them by
 * index. escape turns the &amp; and &quot; entities in stored text back into characters for
 * display. parseDateString turns the feed's yyyy-MM-dd dates into Date values.
 */
package com.ixvano.vaughanmills;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PromotionManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PromotionManager stPromotionManager = new PromotionManager();
    
    public int[] _pid;
    // _promoName and _promotable_id start empty rather than null, so the promotion screens show
    // none until a feed parses; _pid stays null, which tells TECAppDelegate to load the feed.
    public String[] _promoName = new String[0];
    public String[] _promoTitle;
    public String[] _promoDescription;
    public String[] _promoValue;
    public String[] _promoType;
    public Date[] _startDate;
    public Date[] _endDate;
    public String[] _promoWebsite;
    public int[] _promotable_id = new int[0];
    public String[] _promotable_type;
    public String[] _promotionImage;

    private PromotionManager(){}
    
    public static synchronized PromotionManager getInstance(){
        return stPromotionManager;
    }
    
    /**
     * Replaces every array with a new one sized to the feed, so indexes from an earlier parse no
     * longer apply; if the object lacks store_promotions, or the text is not a JSON object, the
     * previous arrays stay and the error is only printed.
     */
    public void parseJSON(String JSONstring)
    {
        try
        {
            JSONObject outer = new JSONObject(JSONstring);
            
            if (outer != null)
            {
                JSONArray array = outer.optJSONArray("store_promotions");
                
                if (array != null)
                {
                    int arrayLength = array.length();
                    _pid = new int[arrayLength];
                    _promoName = new String[arrayLength];
                    _promoTitle = new String[arrayLength];
                    _promoDescription = new String[arrayLength];
                    _promoValue = new String[arrayLength];
                    _promoType = new String[arrayLength];
                    _startDate = new Date[arrayLength];
                    _endDate = new Date[arrayLength];
                    _promoWebsite = new String[arrayLength];
                    _promotable_id = new int[arrayLength];
                    _promotable_type = new String[arrayLength];
                    _promotionImage = new String[arrayLength];
                    for (int i = 0; i < arrayLength ; i++)
                    {
                        JSONObject promo = array.optJSONObject(i);
                        
                        // Missing fields take the defaults of optInt and optString: 0 for numbers
                        // and an empty string for text.
                        _pid[i] = promo.optInt("id");
                        _promoName[i] = promo.optString("promoName");
                        _promoTitle[i] = promo.optString("promoTitle");
                        _promoDescription[i] = promo.optString("promoDescription");
                        _promoValue[i] = promo.optString("promoValue");
                        _promoType[i] = promo.optString("promoType");
                        _startDate[i] = parseDateString(promo.optString("startDate"));
                        _endDate[i] = parseDateString(promo.optString("endDate"));
                        _promoWebsite[i] = promo.optString("promoWebsite");
                        // promotable_id is the store id that PromotionList filters on.
                        _promotable_id[i] = promo.optInt("promotable_id");
                        _promotable_type[i] = promo.optString("promotable_type");
                        _promotionImage[i] = promo.optString("promotionImage");
                    }//for
                }//if(array != null)
            }//if(outer != null)
        } catch(JSONException ex)
        {
            System.out.println("ex:"+ex);
        }//try-catch
    }//parseJSON
    
    /**
     * Copies characters into temp while k counts the output; on a match the copied ampersand is
     * overwritten and j skips the rest of the entity, so a&amp;b becomes a&b.
     */
    public String escape(String str) {
    	int strLen = str.length();
    	char[] temp=new char[strLen];;
    	boolean haveSpecialChar = false;
    	// Empty input gives an empty string.
    	if (strLen == 0 || str.equals(null)) {
    	        return new String(temp);
    	}else{
    		String s = "";
    		int k=0;
    		for(int j = 0; j < strLen; j++){
    			temp[k++]=str.charAt(j);
    			if (j+3<strLen && str.charAt(j)=='&' && str.charAt(j+1)=='a' && str.charAt(j+2)=='m' && str.charAt(j+3)=='p'){
    				k = k-1;
    				temp[k++]='&';
    				j=j+4;
    				haveSpecialChar=true;
    			}else if (j+4<strLen && str.charAt(j)=='&' && str.charAt(j+1)=='q' && str.charAt(j+2)=='u' && str.charAt(j+3)=='o' && str.charAt(j+4)=='t'){
    				k = k-1;
    				temp[k++]='"';
    				j=j+5;
    				haveSpecialChar=true;
    			}//if-else

    		}//for

        // With no entity nothing was shortened, so the whole buffer is the result.
        if(haveSpecialChar == false){
                return new String(temp);
        }else{
            // only the first k chars hold the unescaped text
            for(int i=0; i<k;i++){
            	s+=temp[i];
            }//for
        	return s;
        }//if-else
    	}//if-else
    }//escape
    
        private Date parseDateString(String str)
        {
            // Expects yyyy-MM-dd; SimpleDateFormat.parse ignores any text after a valid date.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            
            // A missing or unparseable date gives the time of the parse.
            Date date = new Date();
            try
            {
                date = sd.parse(str);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }//try-catch
            
            return date;
        }//parseDateString
}//PromotionManager
