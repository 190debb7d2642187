package MelroLor;

public abstract class BaseRequest extends BlockCipherBase {
}
