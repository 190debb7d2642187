package MelroLor;

public interface ReportOptions extends BaseOptions {
}
