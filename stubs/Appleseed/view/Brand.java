package Appleseed.view;

/* Stand-in for the host application's brand names, in neutral words. */
public class Brand
{
  public static final String PRODUCT_NAME        = "Data Logger Host";
  public static final String PRODUCT_NAME_FOLDER = "DataLoggerHost";
  public static final String COMPANY_URL_TEXT    = "www.example.com";
}
